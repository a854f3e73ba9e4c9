package com.ellelia.xtest.common.logging;

import com.ellelia.xtest.common.IStringConstants;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

public abstract class LogStringBuilder
{
  protected LogStringBuilder()
  {
    this( null );
  }

  protected LogStringBuilder( String logLevel )
  {
    _logLevel = logLevel;
  }

  /**
   * Builds log message. Instance of {@link LogStringBuilder} is immutable therefore also message returned by this method must be
   * immutable object or object of class defensively copying source objects (such as collection classes).
   * <p>
   * Method invocation must not spawn additional threads.
   * 
   * @return log message.
   */
  protected abstract String build();

  /**
   * @inheritDoc
   */
  @Override
  public final String toString()
  {
    // The message is built and profiled only on the first call. Later calls return the cached
    // string without running build() again.
    if( _logMessage == null ) {
      _logMessage = build0();
    }
    return _logMessage;
  }

  private String build0()
  {
    // The meter is named "LOGGER:" plus the given level. With no level, the name comes from the
    // calling ParasoftLogger method found on the stack.
    PerformanceMeter meter = PROFILER.getMeter( LogStringBuilder.class, "LOGGER:" + (_logLevel != null ? _logLevel : parseLogLevel()) );
    meter.start();
    try {
      return build();
    } finally {
      meter.stop();
    }
  }

  private static String parseLogLevel()
  {
    StackTraceElement[] stackTrace = new Throwable().getStackTrace();
    String methodName = null;
    // Frames of ParasoftLogger named "log" clear the match, so the last other ParasoftLogger
    // method wins. A match past index 8 ends the scan.
    for( int i = 0, len = stackTrace.length; i < len; i++ ) {
      if( "com.ellelia.xtest.logging.api.ParasoftLogger".equals( stackTrace[i].getClassName() ) ) {
        methodName = stackTrace[i].getMethodName();
        if( "log".equals( methodName ) ) {
          methodName = null;
        } else if( i > 8 ) {
          break;
        }
      }
    }
    // This result is used when no ParasoftLogger frame other than "log" was found.
    return methodName == null ? "UNRECOGNIZED" : methodName;
  }

  public static final String LINE = IStringConstants.LINE_SEPARATOR;

  private final String _logLevel;
  private String _logMessage = null;
  private static final Profiler PROFILER = Profiler.getProfiler( "Flow Analysis Profiler" );

}
