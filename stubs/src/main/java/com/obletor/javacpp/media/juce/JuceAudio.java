/*
 * Stand-in for the JUCE binding's JuceAudio (the array of juce::AudioIODeviceType returned by
 * AudioDeviceManager.getAvailableDeviceTypes()). The maker's native JUCE library is not available.
 */
package com.obletor.javacpp.media.juce;

import java.util.List;
import java.util.Optional;

public class JuceAudio {

    public static class AudioIODeviceTypeArray {
        private final List<JuceAudioDevices.AudioIODeviceType> types;

        public AudioIODeviceTypeArray(List<JuceAudioDevices.AudioIODeviceType> types) {
            this.types = List.copyOf(types);
        }

        public int size() {
            return types.size();
        }

        public JuceAudioDevices.AudioIODeviceType getUnchecked(int index) {
            return types.get(index);
        }

        public Optional<JuceAudioDevices.AudioIODeviceType> findDeviceType(String typeName) {
            return types.stream()
                    .filter(type -> type.getTypeName().toStdString().equals(typeName))
                    .findFirst();
        }
    }
}
