package com.ellelia.xtest.logging.api;

/**
 * Logger backed by java.util.logging.
 */
public final class ParasoftLogger
{
	private final java.util.logging.Logger _logger;

	public ParasoftLogger( String sName )
	{
		_logger = java.util.logging.Logger.getLogger( sName );
	}

	public void debug( Object message )
	{
		log( message, ParasoftLevel.DEBUG, null );
	}

	public void warn( Object message )
	{
		log( message, ParasoftLevel.WARN, null );
	}

	public void error( Object message )
	{
		log( message, ParasoftLevel.ERROR, null );
	}

	public void error( Object message, Throwable throwable )
	{
		log( message, ParasoftLevel.ERROR, throwable );
	}

	/**
	 * The message is turned into text only when the level is enabled, so a LogStringBuilder is
	 * built only when logged. A Throwable given as the message is logged with its stack trace.
	 */
	public void log( Object message, ParasoftLevel level, Throwable throwable )
	{
		if( !_logger.isLoggable( level.getLevel() ))
			return;
		if( throwable == null && message instanceof Throwable )
			throwable = (Throwable)message;
		_logger.log( level.getLevel(), ULogMessage.createMessage( message, null ), throwable );
	}
}
