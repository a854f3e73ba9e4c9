package com.ellelia.xtest.common;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Gives the logger shared by this library.
 */
public final class Logger
{
	private static final ParasoftLogger LOGGER = new ParasoftLogger( "com.ellelia.xtest" );

	private Logger()
	{
	}

	public static ParasoftLogger getLogger()
	{
		return( LOGGER );
	}
}
