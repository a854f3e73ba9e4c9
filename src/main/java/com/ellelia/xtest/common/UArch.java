package com.ellelia.xtest.common;

/**
 * Platform utilities.
 */
public final class UArch
{
	private UArch()
	{
	}

	/**
	 * Read from os.name at each call: every platform but Windows counts as Unix.
	 */
	public static boolean archIsUnix()
	{
		return( !System.getProperty( "os.name", "" ).startsWith( "Windows" ));
	}
}
