/*
 * Decides per category whether verbose tracing is on, and writes trace lines to one stream chosen
 * when the class loads. The level for each category comes from a system property or environment
 * variable, is reduced to one of four constants and is cached. ON prints lines, STACK_TRACE also
 * prints a stack trace, and TIMINGS adds elapsed-time text to the header. Enabling ALL turns on
 * every other category.
 */
package com.ellelia.xtest.common.logging;

import com.ellelia.xtest.logging.api.ULogMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Prints strings when tracing verbosely.
 * Call methods of this class at all locations
 * for which 'verbose' tracing is desired.
 * To enable, set the System properties at
 * categories of interest to ON:
 * e.g. -DvGeneration=ON
 * 
 * @deprecated Use the new static 
 * com.ellelia.xtest.logging.api.ParasoftLogger class and Logger instance provided by it
 */

@Deprecated
public final class Verbose {

	private Verbose() {
  }


  /**
   * @param sCategory
   * @return boolean is tracing verbosely.
   */
	public static boolean active(String sCategory) {
		// The ALL check is skipped when the category is ALL itself, which stops the recursive call
		// from looping.
		if( !ALL.equals(sCategory) && active(ALL) ) return true;
		Object value = getValue(sCategory);
		// Identity comparison works because setValue0 only ever stores these constant instances.
		if( value == ON || value == STACK_TRACE || value == TIMINGS )
			return true;
		return false;
	}
  
  public static boolean isAnyCategoryEnabled()
  {
    if( active( ALL ) || active( GEN_CAT ) || active( TGS_CAT ) || active( OR_CAT ) || active( GRS_CAT )
        || active( APR_CAT ) || active( IPO_CAT ) || active( SC_CAT ) ) {
      return true;
    }

    return false;
  }
	
	private static boolean showStackTrace(String sCategory) {
		if( getValue(sCategory) == STACK_TRACE ) return true;
		return false;
	}
  
  private static boolean showTimings(String sCategory) {
    if( getValue(sCategory) == TIMINGS ) return true;
    return false;
  }
  
	private static Object getValue(String sCategory) {
		Object value = null;
		// The lookup and the lazy fill run under one lock, since HashMap is not thread-safe and
		// two threads could otherwise insert at the same time.
		synchronized( TABLE ) {
			value = TABLE.get(sCategory);
			if( value == null ) {
				value = resetValue0(sCategory);
			}
		}
		return value;
	}
	
	/**
	 * For use primarily when System property values are
   * programmatically modified.
	 */
  public static void resetValue(String sCategory) {
  	synchronized( TABLE ) {
      resetValue0(sCategory);
  	}
  }
   
  private static Object resetValue0(String sCategory) {
    // Lookup order: "v" plus the category, then vPSDiag for the seven fixed categories only, then
    // "v" plus the text after the last dot.
    String sProperty = getPropOrEnv(VERBOSE_PREFIX + sCategory);
    if (sProperty == null) 	{
    	if (GEN_CAT.equals(sCategory) || TGS_CAT.equals(sCategory) || OR_CAT.equals(sCategory) || GRS_CAT.equals(sCategory) || APR_CAT.equals(sCategory) ||
    		    IPO_CAT.equals(sCategory) || SC_CAT.equals(sCategory))
    	{
    		sProperty = getPropOrEnv(VPSDIAG);
    	}
    }

    if (sProperty == null) {
      // A missing dot gives 0 and a trailing dot gives the length, so both skip the fallback;
      // "a.b.Parser" reads "vParser".
      int lastDot = sCategory.lastIndexOf('.') +1;
      if (lastDot > 0 && lastDot < sCategory.length()) {
        sProperty = getPropOrEnv(VERBOSE_PREFIX + sCategory.substring(lastDot)); 
      }
    }    
    return setValue0(sCategory, sProperty);
  } 
  
  public static void setValue(String sCategory, String sValue) {
    synchronized( TABLE ) {
      setValue0(sCategory, sValue);
    }
  }
 
	private static Object setValue0(String sCategory, String sProp) {
		Object value = null;
		// Any value other than an exact match, including null, is stored as OFF, so the property
		// is not read again until it is reset.
		if( ON.equals(sProp) )
			value = ON;
    else if( STACK_TRACE.equals(sProp) )
			value = STACK_TRACE;
		else if( TIMINGS.equals(sProp) )
		  value = TIMINGS;
    else
			value = OFF;
		TABLE.put(sCategory, value);
		return value;		
	}
	

  public static void printlnNoCategory(String sCategory, String sMessage) {
    // Prints the bare message, with no header, caller location or stack trace.
    if( !active(sCategory ) ) return;
    out(sMessage);
  }
    

  /**
   * Prints a message to the verbose output.
   * @param sCategory of verbose tracing level.
   * @param bReset whether to reset the elapsed time of the category.
   */
  public static void println(String sCategory, String sMessage, boolean bReset) {
    if( !active(sCategory ) ) return;
    String sCallingInfo = ULogMessage.getCallingInfo();
    // When caller information is available, it appears both in the timing text and after ".    AT
    // ".
    StringBuffer sbLine = new StringBuffer(lineHeader(sCategory, sMessage, bReset, sCallingInfo));
    if (sCallingInfo != null)
    {
      sbLine.append(".    AT ");
      sbLine.append(sCallingInfo);
    }
    out(sbLine.toString());
    if( showStackTrace(sCategory) ) {
      new Throwable(sCategory).printStackTrace();
    }      
  }

  private static String lineHeader(String sCategory, String sMessage, boolean bReset, String sCallingInfo)
  {
    StringBuffer sbLine = new StringBuffer("-> ");
    sbLine.append(sCategory);
    if( showTimings(sCategory) ) {
      // A reset takes precedence; caller information only goes into the timing text when no reset
      // is requested.
      if (bReset) {
        sbLine.append(ElapsedResources.sreset(sCategory));
      }           // only print call location info if was no reset
      else if (sCallingInfo != null) {
        sbLine.append(ElapsedResources.smark(sCategory, sCallingInfo));
      }
      else {
        sbLine.append(ElapsedResources.smark(sCategory));
      }
    }
    sbLine.append(": "); 
    sbLine.append(sMessage);
    return sbLine.toString();
  }
    
	public static void println(String sCategory, Object object, Throwable throwable) {
		if( active(sCategory) )
    {
			println(sCategory, ULogMessage.createMessage(object, throwable));
    }
	}

  public static void println(String sCategory, String sMessage) {
    println(sCategory, sMessage, false);
  }

	public static void println(String sCategory, String sMainMessage,
                             Object[] aMessages) {
		if( !active(sCategory) )
			return;
		// Produces one line, for example "-> X: main: [2]{a,b}", by writing straight to the stream
		// without the null check in out.
		int len = aMessages.length;
		String sHeader = lineHeader(sCategory, sMainMessage, false, null);

		_out.print(sHeader + ": [" + len + "]{");
		for(int i=0; i < len; i++)
		{
			if( i>0 )
				_out.print(',');
			_out.print(aMessages[i].toString());
		}
		_out.println('}');
	}

  public static void out(String sMessage) {
    // Returns silently if no stream is set; each line is flushed so the output survives an abrupt
    // exit.
    if( _out == null ) return;
    _out.println(sMessage);
    _out.flush();
  }

	private final static String ALL    = "ALL";
	private final static String OFF    = "OFF";
	private final static String ON     = "ON";
	private final static String STACK_TRACE = "STACK_TRACE";
  private final static String TIMINGS = "TIMINGS";

  private static final String GEN_CAT = "Generation";
  private static final String TGS_CAT = "TGS";
  private static final String OR_CAT = "OR";
  private static final String GRS_CAT = "GRS";
  private static final String APR_CAT = "AbstractPlatformRunnable";
  private static final String IPO_CAT = "ImportProjectOperation";
  private static final String SC_CAT = "SourceControl";
  private static final String VPSDIAG = "vPSDiag";
  	
  
	/**
	 * Cache of SystemProperties for faster access when looking for
	 * whether specific verbosity is desired.
	 */
	private final static Map TABLE = new HashMap();
	
	private static PrintStream _out;
  
	static {

		// Runs once when the class loads, so changing the output property later has no effect.
		String sPath = getPropOrEnv(Verbose.OUTPUT_FILE_PROP_NAME);
    sPath = validate(sPath);
		if( sPath != null ) {
			File file = new File( sPath );
			if( file.exists() ) {
				// If the file exists, the first free name from path+"0" to path+"19" is used;
				// "log" becomes "log0". If all twenty names are taken, the original path is opened
				// and truncated.
				for( int i=0; i < Verbose.NEW_FILE_LIMIT; i++ ) {
					String s = sPath + i;
					if( !new File(s).exists() ) {
						sPath = s;
						break;
					}						
				}
			}

			System.out.println("Sending verbose output to: " + sPath);
			
			try {
				_out = new PrintStream( new FileOutputStream( sPath ) );
			} 
			catch(IOException ioe) {
				ioe.printStackTrace();
				_out = System.out;
			}
		}
		else
			_out = System.out;
	}
  
  private static String getPropOrEnv(String sKey) {
    String sResult = System.getProperty(sKey);
    if( sResult != null ) return sResult;
    // On runtimes older than 1.5, only system properties are consulted.
    if( !isJdk15orHigher() ) return null;
    return System.getenv(sKey);
  }
  
  private static String validate(String sPath) {
    return sPath;
  }

  
  private static boolean isJdk15orHigher() {
    boolean bJdk15 = true;
    String sVersion = System.getProperty("java.version");
    // Versions such as "1.4.2" count as older; any other string, such as "1.8.0" or "17", counts
    // as 1.5 or later.
    if (sVersion == null || sVersion.startsWith("1.0") || sVersion.startsWith("1.1") || sVersion.startsWith("1.2")
        || sVersion.startsWith("1.3") || sVersion.startsWith("1.4")) {
      bJdk15 = false;
    }
    return bJdk15;
  }
	
	private static final String OUTPUT_FILE_PROP_NAME = "PS_JVERBOSE_OUTPUT";
	private static final String VERBOSE_PREFIX = "v";
  private static final int NEW_FILE_LIMIT = 20;

}
