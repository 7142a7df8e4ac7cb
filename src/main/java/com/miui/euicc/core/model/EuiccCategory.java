/*
 * Maps the one-byte eUICC category codes 0x00 to 0x03 to named constants and back.
 */
package com.miui.euicc.core.model;

public enum EuiccCategory
{
	OTHER((byte) 0x00),
	BASIC_EUICC((byte) 0x01),
	MEDIUM_EUICC((byte) 0x02),
	CONTACTLESS_EUICC((byte) 0x03);

	private final byte euiccCategory;

	/**
	 * Overloads the enum's String valueOf with a linear scan. For example, 0x02 returns
	 * MEDIUM_EUICC, and any byte outside 0x00 to 0x03 throws IllegalArgumentException.
	 */
	public static EuiccCategory valueOf(byte category)
	{
		for (EuiccCategory catagory : values())
		{
			if (category == catagory.getEuiccCategory())
			{
				return catagory;
			}
		}
		throw new IllegalArgumentException("Invalid euicc category");
	}

	EuiccCategory(byte euiccCategory)
	{
		this.euiccCategory = euiccCategory;
	}

	public byte getEuiccCategory()
	{
		return euiccCategory;
	}
}
