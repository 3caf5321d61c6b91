package com.obletor.core.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Factory that creates TaskScheduler instances.
 * 
 */
public class TaskSchedulerFactory {
    /**
     * Creates a TaskScheduler instance using named threads in newly created threads.
     * @param poolName the name to use for the threads.
     * @param poolSize the number of threads to keep in the pool.
     * @param daemonThreads indicates whether the pool threads should be started as daemon threads.
     * @return a TaskScheduler backed by a scheduled thread pool
     */
    public TaskScheduler createTaskScheduler(String poolName, int poolSize, boolean daemonThreads) {
        // Thread naming and daemon status come from this factory, not from the executor.
        ThreadFactory threadFactory = new CustomThreadFactory(poolName, daemonThreads);
        // ScheduledThreadPoolExecutor keeps poolSize as a fixed core size and throws
        // IllegalArgumentException if it is negative.
        return new TaskScheduler(new ScheduledThreadPoolExecutor(poolSize, threadFactory));
    }
}
