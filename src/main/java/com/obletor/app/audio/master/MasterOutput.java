/*
 * Holds the master volume as an observable integer seeded from preferences; each change, through
 * setVolume or a binding on volumeProperty, is written back to preferences by the listener.
 */
package com.obletor.app.audio.master;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.preferences.PreferencesStore;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

@Singleton
public class MasterOutput {

    private final IntegerProperty volumeProperty;

    @Inject
    public MasterOutput(PreferencesStore preferencesStore) {
        volumeProperty = new SimpleIntegerProperty();
        volumeProperty.setValue(preferencesStore.getMasterVolume());
        // The listener is added after the seed value, so loading from preferences does not write
        // the value back.
        volumeProperty.addListener(((observable, oldValue, newValue) ->
                preferencesStore.setMasterVolume(newValue.intValue())));
    }

    public void setVolume(int volume) {
        volumeProperty.set(volume);
    }

    public int getVolumeProperty() {
        return volumeProperty.get();
    }

    public IntegerProperty volumeProperty() {
        return volumeProperty;
    }
}
