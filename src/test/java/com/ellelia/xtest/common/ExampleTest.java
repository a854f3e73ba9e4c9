/*
 * Runs example/Example.java in a child JVM through UExec and checks its console output, its trace
 * file and the statistics it logs. The first test points verbose output at a temp file that
 * already exists and expects the traces in a new file with a trailing 0, leaving the given one
 * empty. The second disables statistics and runs a command that prints nothing.
 */
package com.ellelia.xtest.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs the README's example in its own JVM, as a user does.
 */
public class ExampleTest
{
	private static final String JAVA = System.getProperty( "java.home" ) + "/bin/java";

	@Test
	public void exampleRunsTheCommandAndTracesToANewFile() throws Exception
	{
		File existing = File.createTempFile( "verbose", ".txt" );
		existing.deleteOnExit();
		// The name the trace file is expected to get, because the given one already exists.
		File traces = new File( existing + "0" );
		traces.deleteOnExit();
		String output = UExec.execGetOutput( new String[]{ JAVA, "-DvExample=ON", "-DPS_JVERBOSE_OUTPUT=" + existing,
			"-cp", "target/classes", "example/Example.java", "echo \"hi  there\" you" } );

		assertTrue( output, output.startsWith( "Sending verbose output to: " + traces + "\nhi  there you\n" ));
		assertTrue( output, output.contains( "INFO: Max memory used: " ));
		assertTrue( new String( Files.readAllBytes( traces.toPath() )).startsWith( "-> Example: parsed arguments: [3]{echo,hi  there,you}" ));
		assertEquals( 0, existing.length() );
	}

	@Test
	public void exampleWithStatisticsOffAndNoOutput() throws Exception
	{
		String output = UExec.execGetOutput( new String[]{ JAVA, "-Dcom.ellelia.xtest.stats.disable=true",
			"-cp", "target/classes", "example/Example.java", "true" } );

		assertTrue( output, output.startsWith( "(the command printed nothing)\n" ));
		assertTrue( output, output.contains( "INFO: Total time: 0 ms" ));
	}
}
