package com.ellelia.xtest.common;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the processes started by UExec that nobody has removed yet, and destroys those still
 * kept when the JVM exits.
 */
public final class ProcessManager
{
	static final Set<Process> PROCESSES = ConcurrentHashMap.newKeySet();

	static {
		USystem.addShutdownHook( new Runnable() {
			public void run()
			{
				for( Process process : PROCESSES )
					process.destroy();
			}
		} );
	}

	private ProcessManager()
	{
	}

	public static void addProcess( Process process )
	{
		PROCESSES.add( process );
	}

	public static void removeProcess( Process process )
	{
		PROCESSES.remove( process );
	}
}
