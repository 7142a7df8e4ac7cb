/*
 * Wraps a five-entry flag array whose first three positions have named getters. Positions 3 and 4
 * are kept and count in equals and hashCode but have no accessor.
 */
package com.miui.euicc.core.model;

import java.util.Arrays;

public class TreProperties
{
	private static final int ARRAY_SIZE = 5;

	private static final int OFFSET_IS_DISCRETE_SUPPORT = 0;
	private static final int OFFSET_IS_INTEGRATED_SUPPORT = 1;
	private static final int OFFSET_USES_REMOTE_MEMORY_SUPPORT = 2;

	private boolean[] treProperties;

	public TreProperties(boolean[] treProperties)
	{
		// Pads with false or truncates to exactly five entries, so a two-element input reads
		// hasRemoteMemorySupport as false instead of failing. A null input throws
		// NullPointerException.
		this.treProperties = Arrays.copyOf(treProperties, ARRAY_SIZE);
	}

	/**
	 * Returns a copy of length five, so callers cannot change this instance.
	 */
	public boolean[] asBooleanArray()
	{
		return Arrays.copyOf(treProperties, treProperties.length);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TreProperties that = (TreProperties) o;

		return Arrays.equals(treProperties, that.treProperties);
	}

	public boolean hasDiscreteSupport()
	{
		return treProperties[OFFSET_IS_DISCRETE_SUPPORT];
	}

	public boolean hasIntegratedSupport()
	{
		return treProperties[OFFSET_IS_INTEGRATED_SUPPORT];
	}

	public boolean hasRemoteMemorySupport()
	{
		return treProperties[OFFSET_USES_REMOTE_MEMORY_SUPPORT];
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(treProperties);
	}

	@Override
	public String toString()
	{
		return "TreProperties{" +
			"treProperties=" + Arrays.toString(treProperties) +
			", hasDiscreteSupport=" + hasDiscreteSupport() +
			", hasIntegratedSupport=" + hasIntegratedSupport() +
			", hasRemoteMemorySupport=" + hasRemoteMemorySupport() +
			'}';
	}
}
