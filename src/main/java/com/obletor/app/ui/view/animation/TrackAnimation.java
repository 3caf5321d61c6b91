/*
 * Collects animation events from any thread in a ConcurrentLinkedQueue and runs them in batches on
 * a Timeline ticking 15 times a second, which JavaFX drives on its application thread. Nothing
 * runs until start is called, and each start call adds another timeline.
 */
package com.obletor.app.ui.view.animation;

import com.google.inject.Singleton;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;

@Singleton
public class TrackAnimation {

    private final Queue<AudioAnimationEvent> animationEvents = new ConcurrentLinkedQueue<>();

    public void addToQueue(AudioAnimationEvent animationState) {
        animationEvents.add(animationState);
    }

    public void animate() {
        AudioAnimationEvent event = animationEvents.poll();
        // Polls until the queue is empty, so events added while draining run in the same tick.
        while (event != null) {
            event.execute();
            event = animationEvents.poll();
        }
    }

    public void start() {
        double fps = 15.0;
        // 1000 / 15 gives about 66.7 ms per tick.
        javafx.util.Duration durationMillis = javafx.util.Duration.millis(1000.0 / fps);
        Timeline timeline = new Timeline(new KeyFrame(durationMillis,
                event -> this.animate(),
                new KeyValue[]{}
        ));
        timeline.setCycleCount(Animation.INDEFINITE);
        timeline.play();
    }
}
