package com.obletor.app.audio.sequencer;

import com.google.inject.Singleton;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.extern.slf4j.Slf4j;

/**
 * Hands client tasks off to the audio thread to be run.
 */
@Slf4j
@Singleton
public class AudioRunner
{
	/**
	 * A concurrent queue, so any thread can enqueue without locking while the audio thread drains.
	 */
	private final Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<>();


	/**
	 *  Add a task to be run on the audio thread.
	 */
	public void runLater(Runnable task)
	{
		taskQueue.add(task);
	}


	/**
	 *  Run all tasks in the queue on the audio thread.
	 *	(package-private for thread invocation only)
	 */
	void runAll()
	{
		Runnable task;
		// Drains until empty, including tasks added while draining. Looper calls this at the start
		// of every cycle.
		while ((task = taskQueue.poll()) != null) {
			runTask(task);
		}
	}
	
	
	private void runTask(Runnable r)
	{
		// Catches Throwable, so one failing task is logged and the remaining queued tasks still
		// run.
		try
		{
			r.run();
		}
		catch(Throwable t)
		{
			log.error("Failed to run task on audio thread.", t);
		}
	}
}
