package com.ellelia.xtest.common;

/**
 * Receives the memory in use; implemented by the library's callers and added with
 * UStatistics.addMemoryUsageListener.
 */
public interface IMemoryUsageListener
{
	void memoryUsed( long lUsedMemInMegabytes );
}
