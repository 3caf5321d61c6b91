/*
 * Starts a runnable on a new named daemon thread and returns it already running; as a daemon it
 * will not keep the JVM alive.
 */
package com.obletor.core.util;

public class JavaThreadRunner {

    public Thread run(String threadName, Runnable runnable) {

        Thread launchThread = new Thread(runnable);
        launchThread.setDaemon(true);
        launchThread.setName(threadName);
        launchThread.start();

        return launchThread;
    }
}
