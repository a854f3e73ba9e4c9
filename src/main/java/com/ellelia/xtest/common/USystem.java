package com.ellelia.xtest.common;

/**
 * System utilities.
 */
public final class USystem
{
	private USystem()
	{
	}

	/**
	 * True when the system property sKey, or without it the environment variable sKey, is "true".
	 */
	public static boolean isPropOrEnv( String sKey )
	{
		String sValue = System.getProperty( sKey );
		if( sValue == null )
			sValue = System.getenv( sKey );
		return( Boolean.parseBoolean( sValue ));
	}

	public static void addShutdownHook( Runnable runnable )
	{
		Runtime.getRuntime().addShutdownHook( new Thread( runnable ));
	}
}
