/*
 * Collects run-wide statistics as soon as the class is initialized: the static block runs init
 * once, which, unless statistics are turned off by property or environment, starts the TOTAL
 * timer, registers a shutdown hook to end it and starts a memory usage thread. Memory usage
 * listeners live in a copy-on-write list, and each addition hands the thread a fresh array of
 * them. log reports the total timing and memory figures through the Logger.
 */
package com.ellelia.xtest.common;

import com.ellelia.xtest.logging.api.ParasoftLevel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Parasoft XTEST statistics utilities.
 */
public final class UStatistics
{
  private static boolean INITIALIZED = false;

  ////////////////////////////////////////////////////////////////////////////

  private UStatistics()
  {
  }


  ////////////////////////////////////////////////////////////////////////////

  public static final boolean OFF =
    USystem.isPropOrEnv( "com.ellelia.xtest.stats.disable" );

  static final boolean SHOW_ON_THE_FLY =
    USystem.isPropOrEnv( "com.ellelia.xtest.stats.onthefly" );

  private static final int DEFAULT_MEM_STATS_INTERVAL = 2000;
  /**
   * Integer.getInteger reads the system property of this name and falls back to 2000 when it is
   * unset or not a number.
   */
  private static final int MEM_STATS_INTERVAL =
    Integer.getInteger( "MEM_STATS_INTERVAL", DEFAULT_MEM_STATS_INTERVAL );

  /**
   * Stays null when statistics are off, so listener updates are then only stored in the list.
   */
  private static MemoryUsageThread MEM_USAGE_THREAD = null;
  private static ITimeStatProvider[] TIME_STAT_PROVIDERS = null;
  private static final TimeStats TOTAL = new TimeStats( "Total", true );

  private static final List<IMemoryUsageListener> MEM_USAGE_LISTENERS = new CopyOnWriteArrayList<IMemoryUsageListener>();

  public static final String ANALYZERS_PROFILER_ID = "Analyzers Profiler";
  public static final String RESULT_PROCESSORS_PROFILER_ID = "Result Processors Profiler";
  public static final String SCOPE_FILTER_PROFILER_ID = "Scope Filters Profiler";

  public static final String REPORTS_PROFILER_ID = "Reports Profiler";

  static {
    // This block must stay below the field declarations, or init would run before OFF, TOTAL,
    // MEM_STATS_INTERVAL and the listener list are set.
    init();
    }

  /**
   * This method can be used to init this statistics. 
   * This method is safe to be called multiple times.
   */
  public static void load() {
  }

  public static boolean isOff()
	{
	return OFF;
	}

  /**
   * Registers new listener which receives notifications about current memory usage.
   * @param memUsageListener memory usage listener.
   */
  public static void addMemoryUsageListener( final IMemoryUsageListener memUsageListener )
  {
    // Duplicates are found by equals and rejected with a warning, so each listener is registered
    // at most once.
    if( MEM_USAGE_LISTENERS.contains( memUsageListener ))
      {
      Logger.getLogger().warn( "Memory usage listener already added." );
      return;
      }

    MEM_USAGE_LISTENERS.add( memUsageListener );
    updateMemoryListeners();
	}

  /**
   * Returns all added memory usage listeners.
   * @return array with all currently defined memory usage listeners.
   */
  public static IMemoryUsageListener[] getMemoryUsageListeners()
	{
    return MEM_USAGE_LISTENERS.toArray( new IMemoryUsageListener[ MEM_USAGE_LISTENERS.size()] );
	}

  private static void updateMemoryListeners()
  {
    // Before init creates the thread, or when statistics are off, there is nothing to update; init
    // passes the stored listeners on after creating the thread.
    if( MEM_USAGE_THREAD == null )
      {
      return;
      }

    MEM_USAGE_THREAD.setListeners( getMemoryUsageListeners() );
    }

  private static synchronized void init()
    {
    // Synchronized and flag-guarded, so the timer, hook and thread are set up at most once.
    if( INITIALIZED )
      {
      return;
      }

    INITIALIZED = true;

    if( !isOff() )
      {
      TOTAL.start();
      USystem.addShutdownHook( new Runnable() {
        public void run()
        {
          TOTAL.end();
        }
      } );

      MEM_USAGE_THREAD = new MemoryUsageThread( MEM_STATS_INTERVAL );
      // Listeners are passed in before start, so the thread begins with every listener already
      // added.
      updateMemoryListeners();
      MEM_USAGE_THREAD.start();
	  }
    }

  public static synchronized ITimeStatProvider[] getTimeStatisticProviders()
	{
    // Built once under the class lock; later calls return the same array.
    if( TIME_STAT_PROVIDERS == null )
      {
      TIME_STAT_PROVIDERS = new ITimeStatProvider[] {
        new ProfileStatisticProvider( "results.processors",  "Processors", RESULT_PROCESSORS_PROFILER_ID ),
        new ProfileStatisticProvider( "scope.filters", "Scope", SCOPE_FILTER_PROFILER_ID ),
        new ProfileStatisticProvider( "reports", "Reporting", REPORTS_PROFILER_ID ),
        new ProfileStatisticProvider( "analyzers", "Analysis", ANALYZERS_PROFILER_ID )
        };
	  }

    return TIME_STAT_PROVIDERS;
	}

  /**
   * Logs statistics info with the specified logging level.
   * @param logLevel level for which the stats info will be logged.
   */
  public static synchronized void log( final ParasoftLevel logLevel )
	{
    // Without init nothing is logged.
    if( !INITIALIZED )
      {
      return;
      }

    String sLine = TOTAL.getMessage();
    Logger.getLogger().log( sLine , logLevel, null );

    sLine = "Current memory used: " + TimeStats.getUsedMemInMegabytes();
    Logger.getLogger().log( sLine , logLevel, null );

    sLine = "Max memory used: " + TimeStats.getMaxUsedMemInMegabytes();
    Logger.getLogger().log( sLine, logLevel, null );
	}

  ////////////////////////////////////////////////////////////////////////////

}
