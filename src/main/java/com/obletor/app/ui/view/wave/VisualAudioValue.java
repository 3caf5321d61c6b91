/*
 * Immutable pair of a window position and a top value, with Lombok generating getters for both.
 */
package com.obletor.app.ui.view.wave;

import lombok.Getter;

@Getter
public class VisualAudioValue {
    private final int windowPosition;
    private final double top;

    public VisualAudioValue(int windowPosition, double top) {
        this.windowPosition = windowPosition;
        this.top = top;
    }
}
