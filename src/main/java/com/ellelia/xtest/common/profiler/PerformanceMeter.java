package com.ellelia.xtest.common.profiler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Adds up the time of each start-stop pair. Each thread has its own start, so one meter can be
 * shared by threads.
 */
public final class PerformanceMeter
{
	private final ThreadLocal<Long> _start = new ThreadLocal<Long>();
	private final AtomicLong _lNanos = new AtomicLong();

	PerformanceMeter()
	{
	}

	public void start()
	{
		_start.set( System.nanoTime() );
	}

	public void stop()
	{
		_lNanos.addAndGet( System.nanoTime() - _start.get() );
		_start.remove();
	}

	/**
	 * @return the time measured so far, in milliseconds.
	 */
	public long getTime()
	{
		return( _lNanos.get() / 1000000 );
	}
}
