package com.obletor.app.ui.view.animation;

/**
 * Interface for all audio animation events.
 * <p>
 * This interface defines the contract for animation events that can be queued
 * and executed on the JavaFX animation thread.
 */
public interface AudioAnimationEvent {

    /**
     * Executes the animation event.
     * This method should contain the logic to update the UI based on the audio state.
     */
    void execute();
}
