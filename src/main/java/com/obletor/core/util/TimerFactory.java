package com.obletor.core.util;

import java.util.Timer;

/**
 * Convenience factory that creates Timer objects.
 * 
 */
public class TimerFactory {
    /**
     * Creates a Timer object whose thread runs as a daemon thread.
     * @param name the name to assign to the Timer thread
     * @return the timer as above
     */
    public Timer createTimer(String name) {
        // A daemon thread does not keep the JVM alive, so pending tasks may never run at exit.
        return new Timer(name, true);
    }
}
