/*
 * Test handler that collects every record reaching the library's java.util.logging logger while
 * open, with the parent handlers cut off; closing undoes both and clears any level a test set.
 */
package com.ellelia.xtest.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Gathers what reaches the library's java.util.logging logger while open.
 */
final class Records extends Handler implements AutoCloseable
{
	static final java.util.logging.Logger JUL = java.util.logging.Logger.getLogger( "com.ellelia.xtest" );

	final List<LogRecord> _records = new CopyOnWriteArrayList<LogRecord>();

	Records()
	{
		JUL.addHandler( this );
		JUL.setUseParentHandlers( false );
	}

	@Override
	public void publish( LogRecord record )
	{
		_records.add( record );
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void close()
	{
		JUL.removeHandler( this );
		JUL.setUseParentHandlers( true );
		// Null makes the logger inherit its parent's level again.
		JUL.setLevel( null );
	}
}
