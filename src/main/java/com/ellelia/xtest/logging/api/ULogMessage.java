package com.ellelia.xtest.logging.api;

import com.ellelia.xtest.common.IStringConstants;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log message utilities.
 */
public final class ULogMessage
{
	private ULogMessage()
	{
	}

	/**
	 * Gives the object's text and, when a throwable is given, its stack trace on the next lines.
	 */
	public static String createMessage( Object object, Throwable throwable )
	{
		String sMessage = String.valueOf( object );
		if( throwable == null )
			return( sMessage );
		StringWriter stackTrace = new StringWriter();
		throwable.printStackTrace( new PrintWriter( stackTrace ));
		return( sMessage + IStringConstants.LINE_SEPARATOR + stackTrace );
	}

	/**
	 * Gives Class.method(File:line) of the first stack frame outside the logging classes, or null.
	 */
	public static String getCallingInfo()
	{
		for( StackTraceElement frame : new Throwable().getStackTrace() )
		{
			String sClass = frame.getClassName();
			if( !sClass.startsWith( "com.ellelia.xtest.logging.api." )
				&& !sClass.startsWith( "com.ellelia.xtest.common.logging." ))
				return( frame.toString() );
		}
		return( null );
	}
}
