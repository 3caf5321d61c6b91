/*
 * Stands in for real audio hardware. The constructor fills two maps with dummy input and output
 * channels keyed by fixed channel names, and the open methods look channels up in those maps.
 * Lifecycle and processor methods do nothing. Every device query returns the same single-entry
 * device list.
 */
package com.obletor.app.audio.dummy;

import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.app.audio.common.InputChannel;
import com.obletor.app.audio.common.OutputChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for I/O capability when no driver devices are available.
 *
 */
@Singleton
public class DummyAudioDriver implements AudioDriver {
    private static final List<String> driverList = List.of("Driver A");
    private static final List<String> deviceList = List.of("Dummy Audio");
    private static final List<String> inputList = List.of(
            "Input CH0", "Input CH1", "Input CH2", "Input CH3");
    /**
     * Both listPrimaryOutputs and listSecondaryOutputNames return this same list instance.
     */
    private static final List<String> outputList = Arrays.asList(
            "Output CH0", "Output CH1", "Output CH2", "Output CH3");
    private final Map<String, InputChannel> audioInputs;
    private final Map<String, OutputChannel> audioOutputs;

    /**
     * Create an audio driver instance, setting up input and output channels
     *
     */
    public DummyAudioDriver() {
        audioInputs = new HashMap<>();
        audioOutputs = new HashMap<>();
        // This call must come after the two maps are assigned, or the puts in initialize would hit
        // null fields. A later call to initialize replaces each entry with a new channel under the
        // same name.
        initialize();
    }


    @Override
    public void load() {
        // Ignore
    }

    @Override
    public void reload() {
        // Ignore
    }

    @Override
    public void initialize() {
        for (var name : inputList) {
            // Channels are keyed by the exact names in inputList, so only those strings can be
            // opened.
            audioInputs.put(name, new DummyInputChannel(name));
        }

        for (var name : outputList) {
            audioOutputs.put(name, new DummyOutputChannel(name));
        }
    }

    @Override
    public void reinitialize() {
        // Ignore
    }

    @Override
    public void overridePrimaryAudio(AudioProcessor audioProcessor) {
        // Ignore
    }

    @Override
    public void restorePrimaryAudio() {
        // Ignore
    }

    @Override
    public void startPrimaryAudio() {
        // Ignore
    }

    @Override
    public void stopPrimaryAudio() {
        // Ignore
    }

    @Override
    public void shutdown() {
        // Ignored
    }

    @Override
    public List<String> listDriverApis() {
        return driverList;
    }

    @Override
    public List<String> listPrimaryInputDevices() {
        return deviceList;
    }

    @Override
    public List<String> listPrimaryOutputDevices() {
        return deviceList;
    }

    @Override
    public List<String> listInputsByDriverApi(String driverApiName) {
        // The driver API name is ignored, so every name, including an unknown one, gets the same
        // device list.
        return deviceList;
    }

    @Override
    public List<String> listOutputsByDriverApi(String driverApiName) {
        return deviceList;
    }

    @Override
    public List<String> listPrimaryInputs() {
        return inputList;
    }

    @Override
    public List<String> listPrimaryOutputs() {
        return outputList;
    }

    @Override
    public List<String> listSecondaryOutputNames() {
        return outputList;
    }

    @Override
    public InputChannel openPrimaryAudioInput(String inputName) {
        // HashMap.get returns null for any name outside inputList, for example "Input CH4", so
        // callers get null rather than an exception.
        return audioInputs.get(inputName);
    }

    @Override
    public OutputChannel openPrimaryAudioOutput(String outputName) {
        // Unknown output names likewise yield null.
        return audioOutputs.get(outputName);
    }

    @Override
    public void startSecondaryProcessor(AudioProcessor audioProcessor) {
        // Ignore
    }

    @Override
    public void stopSecondaryProcessor(AudioProcessor audioProcessor) {
        // Ignore
    }

    @Override
    public List<String> listSecondaryOutputDevices() {
        return deviceList;
    }
}
