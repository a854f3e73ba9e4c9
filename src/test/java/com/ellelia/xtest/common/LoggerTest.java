/*
 * Checks that each library logger method reaches the java.util.logging logger at its mapped level,
 * with the throwable attached.
 */
package com.ellelia.xtest.common;

import static org.junit.Assert.*;

import java.util.logging.Level;

import org.junit.Test;

public class LoggerTest
{
	@Test
	public void messagesReachJavaLoggingAtTheirLevel()
	{
		IllegalStateException boom = new IllegalStateException( "boom" );
		try( Records records = new Records() ) {
			// Expected to be dropped, since only four records are counted; FINE is enabled only
			// further down.
			Logger.getLogger().debug( "hidden" );
			Logger.getLogger().warn( "w" );
			Logger.getLogger().error( "e", boom );
			// A throwable given as the message is also kept as the record's thrown one.
			Logger.getLogger().error( boom );
			Records.JUL.setLevel( Level.FINE );
			Logger.getLogger().debug( "d" );

			assertEquals( 4, records._records.size() );
			assertEquals( Level.WARNING, records._records.get( 0 ).getLevel() );
			assertEquals( "w", records._records.get( 0 ).getMessage() );
			assertEquals( Level.SEVERE, records._records.get( 1 ).getLevel() );
			assertSame( boom, records._records.get( 1 ).getThrown() );
			assertSame( boom, records._records.get( 2 ).getThrown() );
			assertEquals( Level.FINE, records._records.get( 3 ).getLevel() );
			assertEquals( "d", records._records.get( 3 ).getMessage() );
		}
	}
}
