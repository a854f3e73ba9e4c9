import com.ellelia.xtest.common.UExec;
import com.ellelia.xtest.common.UStatistics;
import com.ellelia.xtest.common.logging.Verbose;
import com.ellelia.xtest.logging.api.ParasoftLevel;

/**
 * Runs the command line given as the argument and prints its output:
 * java -cp target/classes example/Example.java 'sh -c "echo hello"'
 * Add -DvExample=ON to trace the parsed arguments.
 */
@SuppressWarnings( "deprecation" )
public class Example
{
	public static void main( String[] args ) throws Exception
	{
		String[] command = UExec.parseCommand( args[0] );
		Verbose.println( "Example", "parsed arguments", command );
		String output = UExec.execGetOutput( command );
		System.out.println( output != null ? output : "(the command printed nothing)" );
		UStatistics.log( ParasoftLevel.INFO );
	}
}
