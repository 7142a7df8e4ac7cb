/*
 * Wraps a key identifier byte array and compares instances by the array's content rather than by
 * identity.
 */
package com.miui.euicc.core.model;

import java.util.Arrays;

public class SubjectKeyIdentifier
{
	/**
	 * Keeps the caller's array itself, and the getter returns that same array, so changing its
	 * bytes later changes equals and hashCode results.
	 */
	public SubjectKeyIdentifier(byte[] keyidentifier)
	{
		this.keyidentifier = keyidentifier;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SubjectKeyIdentifier that = (SubjectKeyIdentifier) o;

		return Arrays.equals(keyidentifier, that.keyidentifier);
	}

	public byte[] getKeyidentifier()
	{
		return keyidentifier;
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(keyidentifier);
	}

	private final byte[] keyidentifier;
}
