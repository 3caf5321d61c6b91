/*
 * Holds one audio device's type, name, supported sample rates and buffer lengths, and its input
 * and output channel names, with Lombok-generated getters and builder.
 */
package com.obletor.app.audio.juce;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class DeviceInfo {
    private final String deviceType;
    private final String deviceName;

    // Supported sample rates and buffer lengths
    private final List<Double> sampleRates;
    private final List<Integer> bufferLengths;
    private final List<String> inputNames;
    private final List<String> outputNames;
}
