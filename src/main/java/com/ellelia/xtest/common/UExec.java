package com.ellelia.xtest.common;

import com.ellelia.xtest.common.text.UString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Process execution utilities.
 */
public final class UExec
{
	//
	// API methods
	//

	public static String[] parseCommand( final String command_str)
	{
		//
		// Put args from the command line into a vector.
		//
		List<String> vec = new ArrayList<String>();
		char[]	chars = command_str.trim().toCharArray(); // want no leading or trailing blanks in tokens, so trim here ....
		int	char_count = chars.length;

		// x marks where the current token starts and y scans ahead. Blanks split tokens and double
		// quotes group text, so `a "b c" d` gives ["a", "b c", "d"].
		int	x = 0;
		int	y = 0;
		while( y < char_count )
		{
			if( chars[y] == ' ' )
				{
				// The input was trimmed, so a blank is never the last char and the blank-skipping
				// loop always stops on a non-blank.
				vec.add( new String( chars, x, y-x ) );
				while( chars[++y] == ' ' );
				x = y;
				}
			else if( chars[y] == '"' )
				{
				// get a quoted string, kept after any text before its opening quote: `-Dx="a b"` gives
				// "-Dx=a b", `""` an empty token, and an unclosed quote runs to the end of the text.
				String prefix = new String( chars, x, y-x );
				x = ++y;
				while( y < char_count && chars[y] != '"' ) y++;
				// The quoted token is stored without its quotes. After it, y moves past any blanks
				// so x starts the next token.
				vec.add( prefix + new String( chars, x, y-x ) );
				while( ++y < char_count && chars[y] == ' ' );
				x = y;
				}
			else y++;
		}
		// If the text ended with a quoted token, it was already added above and x is not before y.
		// Empty input leaves y at 0 and returns an empty array.
		if( x < y )
			vec.add( new String( chars, x, y-x ) );

		return vec.toArray( new String[vec.size()] );
	}

	/**
	 * Executes process, sends its output to the standard IO
	 * and returns exit code of the process.
	 */
	public static int exec( String[] cmdarray )
		throws IOException
	{
		// A null environment makes the child inherit this JVM's environment.
		return exec( cmdarray, (String[])null );
	}

	/**
	 * Executes process, sends its output to the standard IO
	 * and returns exit code of the process.
	 */
	public static int exec( String[] cmdarray, String[] envp )
		throws IOException
	{
		Process		process = execGetProcess( cmdarray, envp );

		Logger.getLogger().debug( "exec: process = " + process );
		if( process == null )
			{
			return( -1 );
			}

		// If the wait is interrupted, the exit value stays -1, the same value returned for a null
		// process.
		int exit_value = -1;
		try {
			// Blocking joins both reader threads, so all output has been written before the exit
			// code is read.
			showProcessOutput( process, true );
			process.waitFor();
			exit_value = process.exitValue();
			// Only an ended process is taken out of ProcessManager. One left running by an
			// interrupt stays there, so it is still destroyed when the JVM exits.
			removeProcess( process );
		} catch( InterruptedException exc ) {
			Thread.currentThread().interrupt();
		}
		Logger.getLogger().debug( "exec: exit_value = " + exit_value );
		return exit_value;
	}

	/**
	 * Executes process with given command and sends its output
	 * to given writers.
	 */
	public static int exec( String[] cmdarray, Writer stdout, Writer stderr )
		throws IOException
	{
		Process process = execGetProcess( cmdarray );
		return doProcess( process, stdout, stderr );
	}

	/**
	 * Callers get -1 both for a null process and for an interrupted wait.
	 */
	private static int doProcess( final Process process, Writer stdout, Writer stderr ) 
	{
		if( process == null )
		{
			return( -1 );
		}

		showProcessOutput( process, true, stdout, stderr );
		int exit_value = -1;
		try {
			process.waitFor();
			exit_value = process.exitValue();
			removeProcess( process );
		} catch( InterruptedException e ) {
			Thread.currentThread().interrupt();
		}
		return exit_value;
	}

	/**
	 * Executes process with given command string and sends its output
	 * to given writers.
	 */
	public static int exec( String[] cmdarray, String[] asEnvironment, Writer stdout, Writer stderr )
		throws IOException
	{
		final Process process = execGetProcess( cmdarray, asEnvironment );
		return doProcess( process, stdout, stderr );
	}

	/**
	 * Executes process with given command and sends its
	 * standard output to given writer.
	 */
	public static int exec( String[] cmdarray, Writer stdout )
		throws IOException
	{
		// A null stderr writer sends the process's stderr to System.out.
		return exec( cmdarray, stdout, (Writer)null );
	}

	/**
	 * Executes process with given command and sends its standard output to given writer.
	 */
	public static int exec( final String[] asCommands, 
							final String[] asEnvironment, 
							final Writer standardOut ) throws IOException {
		return exec( asCommands, asEnvironment, standardOut, null );
	}


	/**
	 * Executes process with given command and given input parameter.
	 */
	public static int exec( String[] cmdarray, String input )
		throws IOException
	{
		// With both writers null, stdout and stderr both go to System.out.
		return( exec( cmdarray, null, null, input ) );
	}

	/**
	 * Executes process with given command and given input parameter.
	 */
	public static int exec( String[] cmdarray, Writer stdout, String input )
		throws IOException
	{
		return exec( cmdarray, stdout, null, input );
	}

	/**
	 * Executes process with given command and given input parameter.
	 */
	public static int exec( String[] cmdarray, Writer stdout, Writer stderr, String input )
		throws IOException
	{
		Process		process = execGetProcess( cmdarray );

		if( process == null ) return( -1 );
		// Reader threads start before input is written. This way the child can keep emitting
		// output while it reads its stdin.
		PrintOutThread[]	readers = showProcessOutput( process, false, stdout, stderr, false );

		BufferedWriter		in = null;
		try {
			in = getStdin( process );
			in.write( input );
		} catch( IOException e ) {
			// A child that exited early fails the write; it is taken out of ProcessManager.
			removeProcess( process );
			throw e;
		} finally {
			// Closing stdin gives the child end of input. Without it, a child that reads until EOF
			// would never finish.
			UIO.close( in );
		}
		// The reader threads are joined, so all output is in the writers when this returns.
		joinOutput( readers );
		int exit_value = -1;
		try {
			process.waitFor();
			exit_value = process.exitValue();
			removeProcess( process );
		} catch( InterruptedException e ) {
			Thread.currentThread().interrupt();
		}
		return exit_value;
	}

	/**
	 * Executes process returns output.
	 * To get output stderr and sdout are read in the same time . 
	 */
	public static String execGetOutput( String[] cmd )
		throws IOException
	{
		CharArrayWriter stdout = new CharArrayWriter();
		CharArrayWriter stderr = new CharArrayWriter();
		String result = null;
		int exit_value = -1;
		try {
			// execute the command and wait for execution ....
			Process process = execGetProcess( cmd );
			try {
				// Both streams are drained on separate threads, so neither pipe fills up and
				// stalls the child. Blocking joins them, so all output is copied before it is read.
				showProcessOutput( process, true, stdout, stderr );
				// This exit value is only logged. An interrupt records it as 0.
				exit_value=process.waitFor();
				removeProcess( process );
			} catch( InterruptedException e ) {
				// take zero as exit value if process was interrupted
				exit_value = 0;
				Thread.currentThread().interrupt();
			}

			String stdout_m = stdout.toString();
			String stderr_m = stderr.toString();
			// Stdout comes first and stderr second. An empty combined result becomes null, so
			// callers only need a null check.
			result = UString.append( stdout_m, stderr_m, IStringConstants.LINE_SEPARATOR );
			Logger.getLogger().debug( "stdout=" + stdout_m );
			Logger.getLogger().debug( "stderr=" + stderr_m );
			Logger.getLogger().debug( "exit code " + exit_value );
			if( UString.isEmpty( result )) {
				result = null;
			}
		} finally {
			// The text was already copied out by toString, so closing here loses nothing.
			UIO.close( stdout );
			UIO.close( stderr );
		}

		return( result );
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	//
	// PRIVATE
	//

	private UExec()
	{
	}

	/**
	 * Executes process with given command and returns its output
	 * as process object.
	 */
	public static Process execGetProcess( String[] cmdarray )
		throws IOException
	{
		return execGetProcess( cmdarray, null, null );
	}

	public static Process execGetProcess(final String[] cmdarray, final File work_dir)
		throws IOException
	{
		return execGetProcess( cmdarray, null, work_dir );
	}

	/**
	 * Executes process with given command and returns its output
	 * as process object.
	 */
	public static Process execGetProcess( String[] cmdarray, String[] envp )
		throws IOException
	{
		return execGetProcess( cmdarray, envp, null );
	}

	public static Process execGetProcess( String[] cmdarray, String[] envp, File work_dir )
		throws IOException
	{
		int			len = cmdarray.length;
		String[]	quoted_cmd = new String[len];
		Process		process = null;

		Logger.getLogger().debug( "execGetProcess: " + UString.shows( cmdarray ));

		int                 iCommandLineLength = 0;

		// The sum counts the argument lengths only, without separating blanks. Three quoted args
		// of 10 chars each count as 30.
		for( int i=0; i<len ; i++ )
		{
			// batch files given as the command are passed unquoted
			boolean bDoNotQuote = (i == 0) && (cmdarray[ 0 ].toLowerCase().endsWith( ".bat" ));

			if( bDoNotQuote ) {
				quoted_cmd[i] = cmdarray[ i ];
			}
			else {
				quoted_cmd[i] = quote( cmdarray[i] );
			}

			iCommandLineLength += quoted_cmd[ i ].length();
		}

		// This only logs. The command is still launched unchanged, and 32500 stays below the 32767
		// limit it reports.
		if( iCommandLineLength > 32500 ) {
			Logger.getLogger().error( "Size of command line is " + iCommandLineLength + 
									  " bytes. The maximum command line length for the CreateProcess function in Windows is " +
									  32767 + " characters. " +
									  "The length of this is mainly taken by the classpath. " +
									  "In this case, classpath is cut off." );
		}

		if( work_dir != null )
			process = Runtime.getRuntime().exec( quoted_cmd, envp, work_dir );
		else
			process = Runtime.getRuntime().exec( quoted_cmd, envp );
		// Every started process is registered. Callers of execGetProcess must call removeProcess
		// themselves; the exec methods do it once the process has ended.
		addProcess( process );
		return( process );
	}

	/**
	 * Executes process with given command and returns its output
	 * as process object.
	 */
	public static Process execGetProcess( String cmd )
		throws IOException
	{
		// This string form is split by Runtime.exec itself, and quote() is not applied.
		return execGetProcess( cmd, null, null );
	}

	/**
	 * Executes process with given command and returns its output
	 * as process object.
	 */
	public static Process execGetProcess( String cmd, String[] envp, File work_dir ) throws IOException
	{
		Process     process = null;

		Logger.getLogger().debug( "execGetProcess: " + cmd );
		if( work_dir != null ) {
			process = Runtime.getRuntime().exec( cmd, envp, work_dir );
		} else {
			process = Runtime.getRuntime().exec( cmd, envp);
		}

		addProcess( process );
		return( process );
	}

	public static void addProcess( Process process )
	{
		ProcessManager.addProcess( process );
	}

	public static void removeProcess( Process process )
	{
		ProcessManager.removeProcess( process );
	}

	public static String quote( String arg_str )
	{
		// Quoting happens only off Unix. On Unix the array arguments are passed as they are.
		if( !UArch.archIsUnix() && needsQuoting( arg_str ) )
			{
			char[] arg = arg_str.toCharArray();
			// An argument that already starts with a quote is taken as quoted and left as it is.
			if( arg.length > 0 && arg[0] == '\"' )
				{
				return arg_str;
				}
			int			len = arg.length;
			// The worst case is every char escaped plus two quotes and a trailing backslash, i.e.
			// 2*len+3. For len 3 the buffer holds 11.
			char[]      buffer = new char[ len * 2 + 5 ]; // in case we have to quote every char with a "\"
			int         b = 0;

			buffer[b++] = '"';
			for( int i = 0; i < len; i++ )
				{
				// Embedded quotes are escaped, so `a "b"` becomes `"a \"b\""`.
				if( arg[ i ] == '"' )
					{
					buffer[b++] = '\\';
					}
				buffer[b++] = arg[i];
				}
			// A trailing backslash is doubled so it does not escape the closing quote: `C:\my
			// dir\` becomes `"C:\my dir\\"`.
			if( buffer[ b-1 ] == '\\' )
				{
				buffer[b++] = '\\';
				}
			buffer[b++] = '"';
			return new String( buffer, 0, b );
			}
		return arg_str;
	}

	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns writer to the standard input of the process.
	 */
	public static BufferedWriter getProcessInputWriter( final Process process )
	{
		return( getStdin( process ));
	}

	public static BufferedWriter getStdin( Process process )
	{
		return( new BufferedWriter( new OutputStreamWriter( process.getOutputStream() )));
	}

	public static BufferedReader getStdout( Process process )
	{
		return( new BufferedReader( new InputStreamReader( process.getInputStream() )));
	}

	public static BufferedReader getStderr( Process process )
	{
		return( new BufferedReader( new InputStreamReader( process.getErrorStream() )));
	}

	/**
	 * Gets output from the process and puts it to given writers.
	 */
	public static void getProcessOutput( Process process, Writer stdout, Writer stderr, boolean suppr_cr )
	{
		showProcessOutput( process, false, stdout, stderr, suppr_cr );
	}

	public static void getProcessOutput( Process process, Writer stdout, Writer stderr )
	{
		showProcessOutput( process, false, stdout, stderr );
	}

/**
* Hide the output from the process.
*/
public static void hideProcessOutput( final Process process )
{
  // The output is still read and thrown away, so the child never blocks on a full pipe.
  showProcessOutput( process, false, new DummyWriter(), new DummyWriter() );
}


	/**
	 * Right after you have started your process, this method puts the output
	 * to the console.
	 */
	public static void showProcessOutput( Process process )
	{
		showProcessOutput( process, false );
	}

	public static void showProcessOutput( final Process process, final boolean block )
	{
		showProcessOutput( process, block, null, null );
	}

	public static void showProcessOutput( Process process, boolean block,
										  Writer stdout, Writer stderr )
	{
		showProcessOutput( process, block, stdout, stderr, false );
	}

	private static PrintOutThread[] showProcessOutput( Process process, boolean block,
											Writer stdout, Writer stderr,
											boolean suppr_cr
												)
	{
		// One thread per stream, so a full stderr pipe cannot stall reading of stdout or the other
		// way round.
		BufferedReader		os = getStdout( process );
		BufferedReader		es = getStderr( process );
		PrintOutThread      tos = new PrintOutThread( process, os, stdout, suppr_cr, "stdout" );
		PrintOutThread      tes = new PrintOutThread( process, es, stderr, suppr_cr, "stderr" );

		tos.start();
		tes.start();
		PrintOutThread[]	readers = { tos, tes };
		if( block )
		{
			joinOutput( readers );
		}
		return( readers );
	}

	private static void joinOutput( PrintOutThread[] readers )
	{
		try{

			Logger.getLogger().debug( "showProcessOutput: before join" );
			// After one of this call's reader threads has failed, the process is destroyed and
			// the call returns without waiting for output.
			if( !readers[0]._fatalErrorHappened && !readers[1]._fatalErrorHappened ) {
				readers[0].join();	//wait for stdout flush
				readers[1].join();
			}
			Logger.getLogger().debug( "showProcessOutput: after join" );
		}catch( InterruptedException ie ){
			Logger.getLogger().debug( "showProcessOutput: " + ie );
			Thread.currentThread().interrupt();
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	private static final class PrintOutThread extends Thread {

		private final Process _process;
		private final BufferedReader _bufferedReader;
		private final Writer         _writer;
		private boolean              _suppress_carriage_returns = false;
		private volatile boolean     _fatalErrorHappened = false;

		private PrintOutThread( final Process process, final BufferedReader bufferedReader, final Writer writer,
								final boolean suppr_cr, final String suffix ) {
			super( process.toString() + '-' + suffix );
			// Daemon threads, so a reader left running never keeps the JVM alive.
			setDaemon( true );
			_process = process;
			_bufferedReader = bufferedReader;
			_writer = writer;
			_suppress_carriage_returns = suppr_cr;
		}

		@Override
		public void run()
		{
			try {
				runImpl();
			} catch( Throwable thr ) { //guard output threads
				Logger.getLogger().warn( thr );
			} finally {
				UIO.close( _bufferedReader );
			}
		}

		private void runImpl() {
			try {
				int c;
				// Output is copied char by char. With suppression on, '\r' is dropped, so CRLF
				// becomes LF.
				while( (c = _bufferedReader.read()) != -1 ) {
					if( _suppress_carriage_returns && (c == '\r') )
						{
							continue;
						}
					if( _writer != null )
						{
							_writer.write( c );
						}
					else
						{
							System.out.print( (char)c );
						}
				}
			} catch( IOException e ) {
			} catch( Throwable t ) {
				// Any non-IO failure kills the process and turns off joining for this call.
				_fatalErrorHappened = true;
				// Error in process has happened so destroy process to be sure not to have still running process
				Logger.getLogger().error( "Error in reading input from " + _process, t );
				Logger.getLogger().error( "killing process..." );
				_process.destroy();
				Logger.getLogger().error( "    ...done" );
			}
			try {
				// The writer is flushed but never closed; the caller owns it. With no writer,
				// output goes to System.out.
				if( _writer != null ) {
					_writer.flush();
				} else {
					System.out.flush();
				}
			} catch( final IOException ioe ) {
				Logger.getLogger().error( ioe );
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Dummy writer implementation.
	 */
	private static final class DummyWriter extends Writer
	{
		public void write( char[] cbuf, int off, int len )
		{
		}
		public void flush()
		{
		}
		public void close()
		{
		}
	}

	////////////////////////////////////////////////////////////////////////////

/** 
* Check whether the string needs to be quoted with quotes around arguments
*/
private static boolean needsQuoting( String s )
{
	// A null argument is not quoted, and quote() returns it unchanged.
	if( s == null ) {
		return false;
	}

	int length = s.length();
	for( int i = 0; i < length; i++ )
   {
		if( Character.isWhitespace( s.charAt( i ))) {
			return true;
		}
	}

	//Quote string which end with '"' if string have no '"' at begining
	if( length > 0 && s.charAt( length - 1 ) == '"' &&	s.charAt( 0 ) != '"') {
		return true;
	}

	return false;
}

	/*
	 * Return a list of command line arguments which define the current (verbose)
	 * Java properties, i.e. all system properties whose names start with 'v'
	 * and whose value is "ON".
	 * These can be passed as new arguments to an external (java) process.
	 * 
	 * These "arguments" will be returned as an array of Strings which have the
	 * syntax
	 * 
	 *  -D<key to System properties>=ON
	 */
	public static String[] getCurrentVerboseProperties()
	{
		Properties p = System.getProperties();
		List<String> list = new ArrayList<String>();
		Enumeration<?> keys = p.keys();
		while( keys.hasMoreElements() ) {
			String key = (String) keys.nextElement();
			// Only keys starting with "v" whose value is exactly "ON" are taken, e.g.
			// "-Dverbose=ON".
			if( (key != null) && key.startsWith( "v" ) ) { // fast check ....
				String value = p.getProperty( key ); // the slow access
				if( (value != null) && "ON".equals( value ) ) {
					list.add( "-D" + key + '=' + value );
				}
			}
		}

		return list.toArray( new String[list.size()] );
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Executes process with given command string and sends its output
	 * to given writers.
	 */
	public static int exec( final String[] cmd_array, Writer stdout, Writer stderr,
							final File work_dir ) throws IOException {
		Process process = execGetProcess( cmd_array, work_dir );
		return doProcess( process, stdout, stderr );
	}

	public static int exec( String[] cmd_array, Writer stdout, Writer stderr, String input,
							final File work_dir)
	throws IOException
	{
		Process		process = execGetProcess( cmd_array, work_dir );

		if( process == null ) return( -1 );

		PrintOutThread[]	readers = showProcessOutput( process, false, stdout, stderr, false );

		BufferedWriter		in = getStdin( process );

		try {
			in.write( input );
			// Closing stdin gives the child end of input before the wait.
			in.close();
		} catch( IOException e ) {
			// A child that exited early fails the write; stdin is still closed and the process
			// taken out of ProcessManager.
			UIO.close( in );
			removeProcess( process );
			throw e;
		}
		joinOutput( readers );
		int exit_value = -1;
		try {
			process.waitFor();
			exit_value = process.exitValue();
			removeProcess( process );
		} catch( InterruptedException e ) {
			Thread.currentThread().interrupt();
		}
		return exit_value;
	}
}
