/*
 * Checks the lines UStatistics logs, its memory listeners and its time providers against the
 * shared profilers. The listener test depends on the memory thread running in the background, and
 * the provider test depends on the fixed provider order.
 */
package com.ellelia.xtest.common;

import static org.junit.Assert.*;

import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.logging.api.ParasoftLevel;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.junit.Test;

public class UStatisticsTest
{
	@Test
	public void logGivesTimeAndMemory()
	{
		assertFalse( UStatistics.isOff() );
		try( Records records = new Records() ) {
			// Expected as three records: total time, current memory and maximum memory.
			UStatistics.log( ParasoftLevel.WARN );
			assertEquals( 3, records._records.size() );
			assertTrue( records._records.get( 0 ).getMessage().matches( "Total time: \\d+ ms" ));
			assertTrue( records._records.get( 1 ).getMessage().matches( "Current memory used: [1-9]\\d*" ));
			assertTrue( records._records.get( 2 ).getMessage().matches( "Max memory used: [1-9]\\d*" ));
			assertEquals( Level.WARNING, records._records.get( 2 ).getLevel() );
		}
	}

	@Test
	public void memoryListenersAreCalledAtEachInterval() throws Exception
	{
		final CountDownLatch calls = new CountDownLatch( 3 );
		IMemoryUsageListener listener = new IMemoryUsageListener() {
			public void memoryUsed( long lUsedMemInMegabytes )
			{
				if( lUsedMemInMegabytes > 0 )
					calls.countDown();
			}
		};
		try( Records records = new Records() ) {
			UStatistics.addMemoryUsageListener( listener );
			// Adding the same listener a second time only logs a message and keeps a single entry.
			UStatistics.addMemoryUsageListener( listener );
			assertEquals( "Memory usage listener already added.", records._records.get( 0 ).getMessage() );
		}
		assertEquals( 1, Arrays.stream( UStatistics.getMemoryUsageListeners() ).filter( l -> l == listener ).count() );
		// Three calls with a positive heap size within five seconds show that the interval thread
		// is running.
		assertTrue( calls.await( 5, TimeUnit.SECONDS ));
	}

	@Test
	public void providersGiveTheTimeOfTheirProfiler() throws Exception
	{
		ITimeStatProvider[] providers = UStatistics.getTimeStatisticProviders();
		assertEquals( "[Processors, Scope, Reporting, Analysis]",
			Arrays.toString( Arrays.stream( providers ).map( ITimeStatProvider::getName ).toArray() ));
		// Index 2 is Reporting and 3 is Analysis, in the order checked above.
		long lBefore = providers[2].getTime();
		long lOther = providers[3].getTime();

		// A meter on the reports profiler should move only the Reporting provider; Analysis stays
		// unchanged.
		PerformanceMeter meter = Profiler.getProfiler( UStatistics.REPORTS_PROFILER_ID ).getMeter( UStatisticsTest.class, "report" );
		meter.start();
		Thread.sleep( 30 );
		meter.stop();
		// At least, not equal: other meters of the same profiler may add time too, and the 30 ms
		// sleep is the lower bound.
		assertTrue( providers[2].getTime() >= lBefore + 30 );
		assertEquals( lOther, providers[3].getTime() );
	}
}
