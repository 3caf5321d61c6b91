/*
 * Chooses default input and output names for a track type. It prefers the name remembered in that
 * type's preferences, provided the driver still lists it, and otherwise spreads channels over the
 * driver's current primary list. The remember methods write choices back to the same per-type
 * preferences that the getters read.
 */
package com.obletor.app.audio.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.controller.tracks.TrackTypeProperties;

import java.util.List;

@Singleton
public class AudioDefaults {

    private final AudioDriver audioDriver;

    private final PreferencesStore preferences;

    @Inject
    public AudioDefaults(AudioDriver audioDriver, PreferencesStore preferences) {
        this.audioDriver = audioDriver;
        this.preferences = preferences;
    }

    public List<String> getAllOutputs() {
        return audioDriver.listPrimaryOutputs();
    }

    public List<String> getAllInputs() {
        return audioDriver.listPrimaryInputs();
    }

    public String getDefaultInput(String trackType, int preferredChannel) {
        TrackTypeProperties defaults = preferences.getTrackTypeDefaults(trackType);
        String remembered = defaults.getDefaultInput(preferredChannel);
        List<String> inputs = audioDriver.listPrimaryInputs();
        // A remembered name is ignored once the device no longer offers it.
        if (remembered != null && inputs.contains(remembered)) {
            return remembered;
        }
        int numCh = inputs.size();
        if (numCh > 0) {
            // Wraps the channel number over the available inputs, e.g. preferredChannel 5 with 4
            // inputs gives index 1; a negative channel gives a negative index and throws.
            return inputs.get(preferredChannel % numCh);
        }
        // Returns an empty string, not null, when the driver lists no inputs.
        return "";
    }

    public String getDefaultOutput(String trackType, int preferredChannel) {
        TrackTypeProperties defaults = preferences.getTrackTypeDefaults(trackType);
        String remembered = defaults.getDefaultOutput(preferredChannel);
        List<String> inputs = audioDriver.listPrimaryOutputs();
        if (remembered != null && inputs.contains(remembered)) {
            return remembered;
        }
        // Uses the same fallback as for inputs: an empty string when nothing is listed, otherwise
        // the channel number modulo the output count.
        if (inputs.isEmpty()) {
            return "";
        }
        return inputs.get(preferredChannel % inputs.size());
    }

    public void rememberInput(String trackType, int channel, String chosenInput) {
        TrackTypeProperties defaults = preferences.getTrackTypeDefaults(trackType);
        defaults.rememberInput(channel, chosenInput);
    }

    public void rememberOutput(String trackType, int channel, String chosenOutput) {
        TrackTypeProperties defaults = preferences.getTrackTypeDefaults(trackType);
        defaults.rememberOutput(channel, chosenOutput);
    }
}
