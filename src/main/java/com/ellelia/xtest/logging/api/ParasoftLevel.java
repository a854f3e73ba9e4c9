package com.ellelia.xtest.logging.api;

import java.util.logging.Level;

/**
 * Logging levels, mapped onto java.util.logging levels so that its configuration filters them.
 */
public enum ParasoftLevel
{
	DEBUG( Level.FINE ),
	INFO( Level.INFO ),
	WARN( Level.WARNING ),
	ERROR( Level.SEVERE );

	private final Level _level;

	private ParasoftLevel( Level level )
	{
		_level = level;
	}

	Level getLevel()
	{
		return( _level );
	}
}
