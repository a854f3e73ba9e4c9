package com.ellelia.xtest.common.profiler;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of performance meters, one profiler shared per id.
 */
public final class Profiler
{
	private static final Map<String, Profiler> PROFILERS = new HashMap<String, Profiler>();

	private final Map<String, PerformanceMeter> _meters = new HashMap<String, PerformanceMeter>();

	private Profiler()
	{
	}

	public static synchronized Profiler getProfiler( String sId )
	{
		return( PROFILERS.computeIfAbsent( sId, s -> new Profiler() ));
	}

	/**
	 * One meter per class and name.
	 */
	public synchronized PerformanceMeter getMeter( Class<?> clazz, String sName )
	{
		return( _meters.computeIfAbsent( clazz.getName() + ':' + sName, s -> new PerformanceMeter() ));
	}

	/**
	 * @return the time measured so far by all meters, in milliseconds.
	 */
	public synchronized long getTime()
	{
		long lTime = 0;
		for( PerformanceMeter meter : _meters.values() )
			lTime += meter.getTime();
		return( lTime );
	}
}
