/*
 * Exercises UExec against real shell commands: splitting a command line; running with an
 * environment, writers, standard input and a working directory; reading a started process's
 * streams; quoting; and forwarding verbose properties. The tests need a Unix shell with sh, cat,
 * seq, printf and true on the path. Several repeat one run 150 or 300 times, so output that is
 * lost only now and then would still show.
 */
package com.ellelia.xtest.common;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class UExecTest
{
	/**
	 * Prints to both streams and shows the FOO variable and the working directory, so each exec
	 * overload's settings can be read back from the output.
	 */
	private static final String[] SHOW = { "sh", "-c", "echo out $FOO; echo err 1>&2; pwd" };

	@Test
	public void parseCommandSplitsOnBlanksAndGroupsQuotes()
	{
		assertArrayEquals( new String[]{ "a", "b c", "d" }, UExec.parseCommand( " a  \"b c\" d " ));
		assertArrayEquals( new String[]{ "x y" }, UExec.parseCommand( "\"x y\"" ));
		// A quote may start inside a word, an empty pair gives an empty argument, and an unclosed
		// quote runs to the end.
		assertArrayEquals( new String[]{ "java", "-Dx=a b", "", "c d" }, UExec.parseCommand( "java -Dx=\"a b\" \"\" \"c d" ));
		// Blank input gives an empty array, not one empty argument.
		assertEquals( 0, UExec.parseCommand( "   " ).length );
	}

	@Test
	public void execSendsOutputToTheConsoleAndReturnsTheExitCode() throws Exception
	{
		PrintStream console = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The exec without writers is expected to print to System.out, so it is redirected; UTF-8
		// checks that the non-ASCII character comes through intact.
		System.setOut( new PrintStream( bytes, true, "UTF-8" ));
		try {
			// The return value is the child's exit code, 3 here.
			assertEquals( 3, UExec.exec( new String[]{ "sh", "-c", "echo h\u00e9 $FOO; exit 3" }, new String[]{ "FOO=bar" } ));
			assertEquals( 0, UExec.exec( new String[]{ "true" } ));
		} finally {
			System.setOut( console );
		}
		assertEquals( "h\u00e9 bar\n", bytes.toString( "UTF-8" ));
	}

	@Test
	public void execSendsOutputToTheWriters() throws Exception
	{
		File dir = new File( "target" ).getCanonicalFile();
		// With no directory given, the child runs in the test's own working directory.
		String here = new File( "" ).getCanonicalPath();
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		assertEquals( 0, UExec.exec( SHOW, out, err ));
		assertEquals( "out\n" + here + "\n", out.toString() );
		assertEquals( "err\n", err.toString() );

		out = new StringWriter();
		UExec.exec( SHOW, new String[]{ "FOO=bar" }, out, new StringWriter() );
		// Only the start is checked: the second line is an absolute path, so it begins with a
		// slash.
		assertEquals( "out bar\n/", out.toString().substring( 0, 9 ));

		out = new StringWriter();
		UExec.exec( SHOW, out, new StringWriter(), dir );
		assertEquals( "out\n" + dir + "\n", out.toString() );
	}

	@Test
	public void execWithInputReturnsAllOutput() throws Exception
	{
		File dir = new File( "target" ).getCanonicalFile();
		for( int i = 0; i < 150; i++ )
		{
			StringWriter out = new StringWriter();
			assertEquals( 0, UExec.exec( new String[]{ "cat" }, out, "hello\nworld\n" ));
			assertEquals( "hello\nworld\n", out.toString() );

			out = new StringWriter();
			StringWriter err = new StringWriter();
			// Input, both writers and a directory are given together; cat copies the input before
			// pwd prints.
			UExec.exec( new String[]{ "sh", "-c", "cat; pwd; echo e 1>&2" }, out, err, "in\n", dir );
			assertEquals( "in\n" + dir + "\n", out.toString() );
			assertEquals( "e\n", err.toString() );
		}
	}

	@Test
	public void execGetOutputReturnsStdoutThenStderr() throws Exception
	{
		for( int i = 0; i < 300; i++ )
		{
			String output = UExec.execGetOutput( new String[]{ "sh", "-c", "seq 1 2000; echo err 1>&2" } );
			// The stdout part, then a line separator, then the stderr part.
			assertTrue( output, output.endsWith( "1999\n2000\n" + IStringConstants.LINE_SEPARATOR + "err\n" ));
		}
		// A command with no output gives null, not an empty string.
		assertNull( UExec.execGetOutput( new String[]{ "true" } ));
	}

	@Test
	public void execGetProcessGivesTheStreams() throws Exception
	{
		File dir = new File( "target" ).getCanonicalFile();
		Process process = UExec.execGetProcess( SHOW, new String[]{ "FOO=bar" }, dir );
		// Processes started this way stay registered with ProcessManager until removed.
		assertTrue( ProcessManager.PROCESSES.contains( process ));
		BufferedReader stdout = UExec.getStdout( process );
		assertEquals( "out bar", stdout.readLine() );
		assertEquals( dir.toString(), stdout.readLine() );
		assertEquals( "err", UExec.getStderr( process ).readLine() );
		UExec.removeProcess( process );
		assertFalse( ProcessManager.PROCESSES.contains( process ));

		process = UExec.execGetProcess( "cat" );
		BufferedWriter in = UExec.getStdin( process );
		in.write( "a\r\nb\r\n" );
		in.close();
		StringWriter out = new StringWriter();
		// Copies the rest of stdout to the writer; the CR LF pairs come back unchanged.
		UExec.showProcessOutput( process, true, out, null );
		assertEquals( "a\r\nb\r\n", out.toString() );
		UExec.removeProcess( process );
	}

	@Test
	public void processOutputIsReadWithoutBlocking() throws Exception
	{
		Process process = UExec.execGetProcess( new String[]{ "printf", "a\\r\\nb" } );
		StringWriter out = new StringWriter();
		// Reads in the background, so the output is polled for up to about two seconds; the CR LF
		// is expected back as a plain newline.
		UExec.getProcessOutput( process, out, null, true );
		process.waitFor();
		for( int i = 0; i < 100 && !out.toString().equals( "a\nb" ); i++ )
			Thread.sleep( 20 );
		assertEquals( "a\nb", out.toString() );

		// More output than a pipe holds: the child ends only when it is read.
		process = UExec.execGetProcess( new String[]{ "seq", "1", "100000" }, new File( "." ));
		UExec.hideProcessOutput( process );
		assertEquals( 0, process.waitFor() );
	}

	@Test
	public void quoteOnlyOffUnix()
	{
		// The test relies on quote reading os.name at each call, so the property is swapped and
		// then restored.
		String osName = System.getProperty( "os.name" );
		assertEquals( "a b", UExec.quote( "a b" ));
		try {
			System.setProperty( "os.name", "Windows 10" );
			assertEquals( "\"a b\"", UExec.quote( "a b" ));
			assertEquals( "\"a \\\"b\\\"\"", UExec.quote( "a \"b\"" ));
			// A trailing backslash is doubled before the closing quote is added.
			assertEquals( "\"C:\\my dir\\\\\"", UExec.quote( "C:\\my dir\\" ));
			// An argument already in quotes is kept as it is, and one with no blank is not quoted.
			assertEquals( "\"a b\"", UExec.quote( "\"a b\"" ));
			assertEquals( "ab", UExec.quote( "ab" ));
		} finally {
			System.setProperty( "os.name", osName );
		}
	}

	@Test
	public void verbosePropertiesAreTheVKeysSetOn()
	{
		System.setProperty( "vUExecTest", "ON" );
		System.setProperty( "vUExecTestOff", "OFF" );
		System.setProperty( "UExecTest", "ON" );
		try {
			// Only v-prefixed properties set to ON come back, as -D options.
			String[] properties = UExec.getCurrentVerboseProperties();
			assertTrue( Arrays.asList( properties ).contains( "-DvUExecTest=ON" ));
			assertFalse( Arrays.toString( properties ).contains( "UExecTestOff" ));
			assertFalse( Arrays.asList( properties ).contains( "-DUExecTest=ON" ));
		} finally {
			System.clearProperty( "vUExecTest" );
			System.clearProperty( "vUExecTestOff" );
			System.clearProperty( "UExecTest" );
		}
	}
}
