/*
 * Sleeps the current thread, returning early on interruption.
 */
package com.obletor.core.util;

public class Sleeper {

    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            //DO NOTHING:
        }
    }
}
