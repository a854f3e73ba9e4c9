package com.ellelia.xtest.common;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO utilities.
 */
public final class UIO
{
	private UIO()
	{
	}

	/**
	 * Closes quietly, for finally blocks: null is skipped and a failure to close is only logged.
	 */
	public static void close( Closeable closeable )
	{
		if( closeable == null )
			return;
		try {
			closeable.close();
		} catch( IOException e ) {
			Logger.getLogger().debug( e );
		}
	}
}
