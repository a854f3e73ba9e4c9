/*
 * Checks Verbose's category switches, printed line formats and TIMINGS headers by capturing what
 * it prints in a byte buffer. A category is turned on by a system property named v plus the
 * category, read once and cached until resetValue, or directly with setValue; ALL turns on every
 * category. All tests share one buffer, which output() drains, so each test first empties it.
 */
package com.ellelia.xtest.common;

import static org.junit.Assert.*;

import com.ellelia.xtest.common.logging.Verbose;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

@SuppressWarnings( "deprecation" )
public class VerboseTest
{
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static PrintStream _console;

	/**
	 * Verbose takes System.out when it is loaded, so it is set before.
	 */
	@BeforeClass
	public static void captureOutput()
	{
		_console = System.out;
		System.setOut( new PrintStream( OUT, true ));
		// Touching Verbose loads it while System.out is the buffer; the console comes back at
		// once, so other output stays out of the buffer.
		Verbose.out( "" );
		System.setOut( _console );
	}

	@AfterClass
	public static void restoreOutput()
	{
		System.setOut( _console );
	}

	private static String output()
	{
		String s = OUT.toString();
		OUT.reset();
		return s;
	}

	@Test
	public void categoriesFollowTheProperties()
	{
		System.setProperty( "vVerboseOn", "ON" );
		System.setProperty( "vVerboseStack", "STACK_TRACE" );
		System.setProperty( "vVerboseTimed", "TIMINGS" );
		// Only ON, STACK_TRACE and TIMINGS make a category active; other values such as yes do
		// not.
		System.setProperty( "vVerboseOther", "yes" );
		System.setProperty( "vLastDot", "ON" );
		assertTrue( Verbose.active( "VerboseOn" ));
		assertTrue( Verbose.active( "VerboseStack" ));
		assertTrue( Verbose.active( "VerboseTimed" ));
		assertFalse( Verbose.active( "VerboseOther" ));
		// The category is taken after its last dot, so a.b.LastDot uses vLastDot, while a name
		// ending in a dot is not active.
		assertTrue( Verbose.active( "a.b.LastDot" ));
		assertFalse( Verbose.active( "LastDot." ));
		// These categories do not raise isAnyCategoryEnabled; below, it turns true only with TGS
		// or ALL on.
		assertFalse( Verbose.isAnyCategoryEnabled() );

		System.setProperty( "vVerboseOn", "OFF" );
		// The property is cached, so the change shows only after resetValue.
		assertTrue( Verbose.active( "VerboseOn" ));
		Verbose.resetValue( "VerboseOn" );
		assertFalse( Verbose.active( "VerboseOn" ));

		// Once vPSDiag is set, a reset TGS reads as active.
		System.setProperty( "vPSDiag", "ON" );
		Verbose.resetValue( "TGS" );
		Verbose.resetValue( "VerboseNamed" );
		assertTrue( Verbose.active( "TGS" ));
		assertFalse( Verbose.active( "VerboseNamed" ));
		assertTrue( Verbose.isAnyCategoryEnabled() );
		Verbose.setValue( "TGS", "OFF" );
		assertFalse( Verbose.isAnyCategoryEnabled() );

		Verbose.setValue( "ALL", "ON" );
		assertTrue( Verbose.active( "VerboseOther" ));
		assertTrue( Verbose.isAnyCategoryEnabled() );
		// Turned off again because the settings persist for the other tests in this JVM.
		Verbose.setValue( "ALL", "OFF" );
	}

	@Test
	public void printsLinesOfActiveCategories()
	{
		output();
		Verbose.println( "VerboseOff", "nothing" );
		Verbose.printlnNoCategory( "VerboseOff", "nothing" );
		assertEquals( "", output() );

		Verbose.setValue( "Printed", "ON" );
		Verbose.println( "Printed", "one" );
		// A plain line ends with a period and the calling location after AT.
		assertTrue( output().matches( "-> Printed: one\\.    AT com\\.ellelia\\.xtest\\.common\\.VerboseTest\\.printsLinesOfActiveCategories\\(VerboseTest\\.java:\\d+\\)\\s+" ));
		Verbose.println( "Printed", "two", new Object[]{ "a", 2 } );
		// An array argument shows its length and elements and drops the location.
		assertEquals( "-> Printed: two: [2]{a,2}\n", output() );
		Verbose.println( "Printed", "three", new IllegalStateException( "boom" ));
		// A throwable is printed with its stack trace on the following lines.
		assertTrue( output().startsWith( "-> Printed: three\njava.lang.IllegalStateException: boom\n\tat " ));
		Verbose.printlnNoCategory( "Printed", "four" );
		Verbose.out( "five" );
		// Both print the bare text, and printlnNoCategory only when its category is active.
		assertEquals( "four\nfive\n", output() );
	}

	@Test
	public void timingsShowTheElapsedTime() throws Exception
	{
		Verbose.setValue( "Timed", "TIMINGS" );
		output();
		// The true argument restarts the category's clock, and the header marks the reset.
		Verbose.println( "Timed", "reset", true );
		assertTrue( output().startsWith( "-> Timed [elapsed time reset]: reset.    AT " ));
		Thread.sleep( 20 );
		Verbose.println( "Timed", "first" );
		// A located line gives the location's cumulative time and its share of the category's time
		// since the reset, 100% here because it is the only location.
		assertTrue( output().matches( "-> Timed \\[100% 0\\.\\ds: com\\.ellelia\\.xtest\\.common\\.VerboseTest\\.timingsShowTheElapsedTime\\(VerboseTest\\.java:\\d+\\)\\]: first\\.    AT \\S+\\s+" ));
		Thread.sleep( 120 );
		Verbose.println( "Timed", "list", new Object[0] );
		// A line without a location, here the array form, gives the category's own total instead:
		// only the roughly 120 ms since the previous mark, which the pattern expects as 0.1 to 0.9
		// s.
		assertTrue( output().matches( "-> Timed \\[0\\.[1-9]s: Timed\\]: list: \\[0\\]\\{\\}\\s+" ));
	}
}
