/*
 * Stand-in for the JUCE binding's JuceNativeException, which the maker's native JUCE library
 * throws when an audio device cannot be opened. That library is not available.
 */
package com.obletor.javacpp.media.juce;

public class JuceNativeException extends RuntimeException {

    public JuceNativeException(String message) {
        super(message);
    }
}
