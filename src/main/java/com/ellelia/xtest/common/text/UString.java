package com.ellelia.xtest.common.text;

import java.util.Arrays;

/**
 * String utilities.
 */
public final class UString
{
	private UString()
	{
	}

	public static boolean isEmpty( String s )
	{
		return( s == null || s.length() == 0 );
	}

	/**
	 * Joins both parts with the separator between them. An empty or null part is left out, with
	 * its separator.
	 */
	public static String append( String s1, String s2, String sSeparator )
	{
		if( isEmpty( s1 ))
			return( s2 );
		if( isEmpty( s2 ))
			return( s1 );
		return( s1 + sSeparator + s2 );
	}

	/**
	 * Shows the array as one line, e.g. "[ls, -l]".
	 */
	public static String shows( String[] as )
	{
		return( Arrays.toString( as ));
	}
}
