package com.obletor.core.netcomm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs Runnables one at a time on a daemon thread.
 *
 */
public class NetcommRunner {

	/**
	 * A single thread runs tasks one at a time, in the order they were submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Obletor Network Communication Runner");
		thread.setDaemon(true);
		return thread;
	});
	
	public void runLater(Runnable runnable) {
		// After shutdown, submit throws RejectedExecutionException.
		executor.submit(runnable);
	}
	
	public void shutdown() {
		executor.shutdown();
	}
}
