/*
 * Stand-in for the JUCE binding's JuceEvents (juce::initialiseJuce_GUI / shutdownJuce_GUI).
 * The maker's native JUCE library is not available; the stand-in audio device in
 * JuceAudioDevices needs no message loop, so both calls do nothing.
 */
package com.obletor.javacpp.media.juce;

public class JuceEvents {

    /**
     * Does nothing in this stub, unlike JUCE, which sets up its message manager here.
     */
    public void initialiseJuce_GUI() {
    }

    public void shutdownJuce_GUI() {
    }
}
