package com.ellelia.xtest.common;

import com.ellelia.xtest.common.profiler.Profiler;

/**
 * Gives the time measured by all meters of one profiler.
 */
final class ProfileStatisticProvider implements ITimeStatProvider
{
	private final String _sName;
	private final Profiler _profiler;

	/**
	 * @param sId the statistic's key, which nothing in this library reads.
	 */
	ProfileStatisticProvider( String sId, String sName, String sProfilerId )
	{
		_sName = sName;
		_profiler = Profiler.getProfiler( sProfilerId );
	}

	public String getName()
	{
		return( _sName );
	}

	public long getTime()
	{
		return( _profiler.getTime() );
	}
}
