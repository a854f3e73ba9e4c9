/*
 * Daemon thread that, at every interval, reads the heap in use from TimeStats and hands it to each
 * listener of the current array; an interrupt during the sleep ends it.
 */
package com.ellelia.xtest.common;

/**
 * Hands the memory in use to its listeners at every interval.
 */
final class MemoryUsageThread extends Thread
{
	private final int _iIntervalMillis;
	/**
	 * Volatile, so the loop sees an array set by another thread.
	 */
	private volatile IMemoryUsageListener[] _aListeners = new IMemoryUsageListener[0];

	MemoryUsageThread( int iIntervalMillis )
	{
		super( "Memory Usage" );
		setDaemon( true );
		_iIntervalMillis = iIntervalMillis;
	}

	void setListeners( IMemoryUsageListener[] aListeners )
	{
		_aListeners = aListeners;
	}

	@Override
	public void run()
	{
		try {
			while( true )
			{
				Thread.sleep( _iIntervalMillis );
				long lUsedMem = TimeStats.getUsedMemInMegabytes();
				for( IMemoryUsageListener listener : _aListeners )
					listener.memoryUsed( lUsedMem );
			}
		} catch( InterruptedException e ) {
		}
	}
}
