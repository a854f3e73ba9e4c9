/*
 * Checks that a LogStringBuilder's text is built only when its level is enabled, and only once.
 * Its build time is added to a Flow Analysis Profiler meter named after the level: debug when
 * logged through debug, the level given to the constructor, or UNRECOGNIZED when there is none.
 */
package com.ellelia.xtest.common.logging;

import static org.junit.Assert.*;

import com.ellelia.xtest.common.Logger;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

import java.util.logging.Level;

import org.junit.Test;

public class LogStringBuilderTest
{
	private static final class Message extends LogStringBuilder
	{
		int _iBuilds = 0;

		Message( String logLevel )
		{
			super( logLevel );
		}

		@Override
		protected String build()
		{
			_iBuilds++;
			try {
				// The 5 ms sleep gives each build a measurable time for the meter checks.
				Thread.sleep( 5 );
			} catch( InterruptedException e ) {
			}
			return "built";
		}
	}

	private static long loggerTime( String sLevel )
	{
		PerformanceMeter meter = Profiler.getProfiler( "Flow Analysis Profiler" ).getMeter( LogStringBuilder.class, "LOGGER:" + sLevel );
		return meter.getTime();
	}

	@Test
	public void builtOnceWhenLoggedAndTimedUnderItsLevel()
	{
		java.util.logging.Logger jul = java.util.logging.Logger.getLogger( "com.ellelia.xtest" );
		Message message = new Message( null );
		Logger.getLogger().debug( message );
		// Still unbuilt while FINE is disabled.
		assertEquals( 0, message._iBuilds );

		long lDebug = loggerTime( "debug" );
		jul.setLevel( Level.FINE );
		try {
			Logger.getLogger().debug( message );
		} finally {
			jul.setLevel( null );
		}
		assertEquals( "built", message.toString() );
		// toString after logging reuses the text built while logging.
		assertEquals( 1, message._iBuilds );
		assertTrue( loggerTime( "debug" ) >= lDebug + 5 );

		long lGiven = loggerTime( "given" );
		new Message( "given" ).toString();
		assertTrue( loggerTime( "given" ) >= lGiven + 5 );

		long lUnrecognized = loggerTime( "UNRECOGNIZED" );
		new Message( null ).toString();
		assertTrue( loggerTime( "UNRECOGNIZED" ) >= lUnrecognized + 5 );
	}
}
