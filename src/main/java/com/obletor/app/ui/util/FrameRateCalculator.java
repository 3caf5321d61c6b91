/*
 * Measures frame rate by adding, on every animation pulse, the time since the previous pulse to a
 * rolling average. The average interval is then turned into frames per second.
 */
package com.obletor.app.ui.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.RollingAverageLong;

import javafx.animation.AnimationTimer;

/**
 * Animation timer that measures frame-per-second rate.
 */
@Singleton
public class FrameRateCalculator extends AnimationTimer {
    private static final double NANOS_PER_SECOND = 1_000_000_000D;
    private final RollingAverageLong rollingAverageLong;

    @Inject
    public FrameRateCalculator() {
        // Uses a window size of 100.
        this(100);
    }

    public FrameRateCalculator(int windowSize) {
        this.rollingAverageLong = new RollingAverageLong(windowSize);
    }

    @Override
    public void handle(long now) {
        rollingAverageLong.addDeltaFromPrevious(now);
    }
    
    public double getFps() {
        long average = rollingAverageLong.get(); 
        // An average of 16,666,667 ns gives about 60 fps. A zero average returns 0 rather than
        // dividing by zero.
        if(average > 0) {
            return NANOS_PER_SECOND / average;
        }
        
        return 0.0;
    }
}
