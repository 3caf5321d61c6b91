package com.obletor.app.audio.sequencer;

import com.google.inject.Singleton;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Auto-record switch: when enabled, a recorded take is only kept if audio was detected on its inputs.
 */
@Singleton
public class AudioDetectionControl {

    /**
     * Starts disabled, so no take is dropped for lack of detected audio until the switch is turned
     * on.
     */
    private final BooleanProperty enabled = new SimpleBooleanProperty(false);

    public boolean isEnabled() {
        return enabled.get();
    }

    /**
     * Hands out the property itself so UI controls can bind to it, while isEnabled reads the
     * current value.
     */
    public BooleanProperty enabled() {
        return enabled;
    }
}
