/*
 * Daemon timer thread started after the JavaFX application exits. If the JVM is still alive once
 * the given number of seconds has passed, it logs that a non-daemon thread is still running and
 * calls System.exit(-1).
 */
package com.obletor.app.main;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ForceExit extends Thread {

    public ForceExit(int exitTimeoutInSeconds) {
        super(() -> {
            forceExitIfNecessary(exitTimeoutInSeconds);
        });
        setName("Force Exit Timer");
        setDaemon(true);
    }

    public static void forceExistAfter(int exitTimeoutInSeconds) {
        new ForceExit(exitTimeoutInSeconds).start();
    }

    private static void forceExitIfNecessary(int exitTimeoutInSeconds) {
        long stopTime = System.currentTimeMillis() + (exitTimeoutInSeconds * 1000L);

        while(System.currentTimeMillis() < stopTime) {
            // An interrupt is only logged; the wait goes on until the deadline.
            if (Thread.interrupted()) {
                log.info("ForceExit interrupted.");
            }
            else {
                Thread.yield();
            }
        }
        log.error("Graceful exit failed due to non-daemon thread still running.");
        System.exit(-1);
    }
}
