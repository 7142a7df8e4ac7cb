/*
 * Wraps a fixed array of thirteen capability flags, of which five positions have named getters;
 * equals, hashCode and toString use the whole array.
 */
package com.miui.euicc.core.model;

import java.util.Arrays;

public class RspCapability
{
	/**
	 * Every instance holds exactly this many flags, whatever length the caller passes.
	 */
	private static final int ARRAY_SIZE = 13;

	private static final int OFFSET_ADDITIONAL_PROFILE_SUPPORT = 0;
	private static final int OFFSET_CRL_SUPPORT = 1;
	private static final int OFFSET_RPM_SUPPORT = 2;
	private static final int OFFSET_TEST_PROFILE_SUPPORT = 3;
	private static final int OFFSET_DEVICEINFO_EXTENSIBILITY_SUPPORT = 4;

	private boolean[] rspCapabilities;

	public RspCapability(boolean[] rspCapabilities)
	{
		// Arrays.copyOf pads a shorter input with false and drops entries past index 12, so the
		// getters never index out of range. For example, {true, false, true} reads as additional
		// profile and RPM support with all other flags false. A null input throws
		// NullPointerException.
		this.rspCapabilities = Arrays.copyOf(rspCapabilities, ARRAY_SIZE);
	}

	/**
	 * Returns a fresh copy of all thirteen flags, so callers cannot change this instance.
	 */
	public boolean[] asBooleanArray()
	{
		return Arrays.copyOf(rspCapabilities, rspCapabilities.length);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RspCapability that = (RspCapability) o;

		// Compares all thirteen flags, including the eight positions that have no getter.
		return Arrays.equals(rspCapabilities, that.rspCapabilities);
	}

	public boolean hasAdditionalProfileSupport()
	{
		return rspCapabilities[OFFSET_ADDITIONAL_PROFILE_SUPPORT];
	}

	public boolean hasCrlSupport()
	{
		return rspCapabilities[OFFSET_CRL_SUPPORT];
	}

	public boolean hasDeviceInfoExtensibilitySupport()
	{
		return rspCapabilities[OFFSET_DEVICEINFO_EXTENSIBILITY_SUPPORT];
	}

	public boolean hasRpmSupport()
	{
		return rspCapabilities[OFFSET_RPM_SUPPORT];
	}

	public boolean hasTestProfileSupport()
	{
		return rspCapabilities[OFFSET_TEST_PROFILE_SUPPORT];
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(rspCapabilities);
	}

	@Override
	public String toString()
	{
		return "RspCapability{" +
			"rspCapabilities=" + Arrays.toString(rspCapabilities) +
			", hasAdditionalProfileSupport=" + hasAdditionalProfileSupport() +
			", hasCrlSupport=" + hasCrlSupport() +
			", hasRpmSupport=" + hasRpmSupport() +
			", hasTestProfileSupport=" + hasTestProfileSupport() +
			", hasDeviceInfoExtensibilitySupport=" + hasDeviceInfoExtensibilitySupport() +
			'}';
	}
}
