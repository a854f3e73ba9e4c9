package com.ellelia.xtest.common;

import com.ellelia.xtest.logging.api.ParasoftLevel;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Measures the time of one named run, and the heap in use.
 */
public final class TimeStats
{
	private static final long MEGABYTE = 1024 * 1024;
	private static final AtomicLong MAX_USED_MEM = new AtomicLong();

	private final String _sName;
	private final boolean _bLogOnEnd;
	private volatile long _lStart = -1;
	private volatile long _lEnd = -1;

	/**
	 * @param bLogOnEnd whether end() also logs the message when statistics are shown on the fly.
	 */
	public TimeStats( String sName, boolean bLogOnEnd )
	{
		_sName = sName;
		_bLogOnEnd = bLogOnEnd;
	}

	public void start()
	{
		_lStart = System.currentTimeMillis();
		_lEnd = -1;
	}

	public void end()
	{
		_lEnd = System.currentTimeMillis();
		if( _bLogOnEnd && UStatistics.SHOW_ON_THE_FLY )
			Logger.getLogger().log( getMessage(), ParasoftLevel.INFO, null );
	}

	/**
	 * The time runs from start to end, or to now while not ended; it is 0 before start.
	 */
	public String getMessage()
	{
		long lTime = 0;
		if( _lStart >= 0 )
			lTime = (_lEnd >= 0 ? _lEnd : System.currentTimeMillis()) - _lStart;
		return( _sName + " time: " + lTime + " ms" );
	}

	/**
	 * The heap in use now, which also raises the maximum seen.
	 */
	public static long getUsedMemInMegabytes()
	{
		Runtime runtime = Runtime.getRuntime();
		long lUsed = (runtime.totalMemory() - runtime.freeMemory()) / MEGABYTE;
		MAX_USED_MEM.accumulateAndGet( lUsed, Math::max );
		return( lUsed );
	}

	public static long getMaxUsedMemInMegabytes()
	{
		return( MAX_USED_MEM.get() );
	}
}
