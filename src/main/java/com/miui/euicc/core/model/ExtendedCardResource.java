/*
 * Holds three long counters, for installed applications and for free non-volatile and volatile
 * memory, and gives value-based equals, hashCode and toString over all three.
 */
package com.miui.euicc.core.model;

public class ExtendedCardResource
{
	public ExtendedCardResource(long numberOfInstalledApplication, long freeNonVolatileMemorySize, long freeVolatileMemorySize)
	{
		this.numberOfInstalledApplication = numberOfInstalledApplication;
		this.freeNonVolatileMemorySize = freeNonVolatileMemorySize;
		this.freeVolatileMemorySize = freeVolatileMemorySize;
	}

	/**
	 * Equal only when all three counters match. A subclass instance is never equal, because
	 * getClass is compared rather than instanceof.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ExtendedCardResource that = (ExtendedCardResource) o;

		if (numberOfInstalledApplication != that.numberOfInstalledApplication)
		{
			return false;
		}
		if (freeNonVolatileMemorySize != that.freeNonVolatileMemorySize)
		{
			return false;
		}
		return freeVolatileMemorySize == that.freeVolatileMemorySize;
	}

	public long getFreeNonVolatileMemorySize()
	{
		return freeNonVolatileMemorySize;
	}

	public long getFreeVolatileMemorySize()
	{
		return freeVolatileMemorySize;
	}

	public long getNumberOfInstalledApplication()
	{
		return numberOfInstalledApplication;
	}

	/**
	 * Each long is folded to an int by XORing its high 32 bits onto its low 32, then the three
	 * results are combined by multiplying by 31. For example, counters 2, 0, 0 give 2, then 62,
	 * then 1922. Any field added to equals must be added here too.
	 */
	@Override
	public int hashCode()
	{
		int result = (int) (numberOfInstalledApplication ^ (numberOfInstalledApplication >>> 32));
		result = 31 * result + (int) (freeNonVolatileMemorySize ^ (freeNonVolatileMemorySize >>> 32));
		result = 31 * result + (int) (freeVolatileMemorySize ^ (freeVolatileMemorySize >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "ExtendedCardResource{" +
			"numberOfInstalledApplication=" + numberOfInstalledApplication +
			", freeNonVolatileMemorySize=" + freeNonVolatileMemorySize +
			", freeVolatileMemorySize=" + freeVolatileMemorySize +
			'}';
	}

	private final long numberOfInstalledApplication;
	private final long freeNonVolatileMemorySize;
	private final long freeVolatileMemorySize;
}
