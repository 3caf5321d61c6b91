package com.obletor.app.audio.juce;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.javacpp.media.juce.JuceAudio;
import com.obletor.javacpp.media.juce.JuceAudioDevices;
import com.obletor.javacpp.media.juce.JuceCore;
import com.obletor.javacpp.media.juce.JuceNativeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * This singleton class will scan the available audio devices and store information about
 * each input and output device. This information can then be used when connecting and
 * setting up the audio devices.
 */
@Slf4j
@Singleton
public class DeviceScanner {

    private static final String NO_DEVICE = "";

    /**
     * Only driver types whose names match one of these exactly are scanned.
     */
    private static final List<String> SUPPORTED_DRIVERS =
            List.of("Windows Audio", "Windows Audio (Exclusive Mode)", "ASIO", "CoreAudio", "ALSA");

    /**
     * The scan opens devices at the same rate and buffer length that DeviceManager requests, so a
     * listed device is one that accepted those settings.
     */
    private static final double SAMPLE_RATE = 44100;

    private final JuceAudioDevices.AudioDeviceManagerFactory deviceManagerFactory;

    private final AudioConfiguration audioConfiguration;

    /**
     * Keyed by the driver API name as passed to scanForDevices; an API that has not been scanned
     * has no entry.
     */
    private final Map<String, List<DeviceInfo>> inputDeviceInfo = new ConcurrentHashMap<>();

    private final Map<String, List<DeviceInfo>> outputDeviceInfo = new ConcurrentHashMap<>();

    /**
     * Only Guice constructs this singleton; the constructor is private.
     */
    @Inject
    private DeviceScanner(JuceAudioDevices.AudioDeviceManagerFactory deviceManagerFactory,
                          AudioConfiguration audioConfiguration) {
        this.deviceManagerFactory = deviceManagerFactory;
        this.audioConfiguration = audioConfiguration;
    }

    /**
     * List the available input devices for the specified driver API.
     */
    public List<String> listInputDevices(String apiName) {
        // Requires a completed scan of apiName, since the map holds no entry otherwise.
        return inputDeviceInfo.get(apiName).stream()
                .map(DeviceInfo::getDeviceName)
                .collect(Collectors.toList());
    }

    /**
     * List the available output devices for the specified driver API.
     */
    public List<String> listOutputDevices(String apiName) {
        return outputDeviceInfo.get(apiName).stream()
                .map(DeviceInfo::getDeviceName)
                .collect(Collectors.toList());
    }

    /**
     * Scan the platform for the supported driver APIs, and for each of them
     * scan for available devices and load their device specifications.
     * If hardware devices are changed, a new scan is required.
     */
    public void scanForDevices() {
        // Both maps are emptied first, so APIs that are no longer available drop out. Between this
        // clear and the end of the scan, readers find no entry for an API.
        inputDeviceInfo.clear();
        outputDeviceInfo.clear();
        for (String apiName : listDriverApis()) {
            scanForDevices(apiName);
        }
    }

    /**
     * List the supported driver APIs available on the current platform.
     */
    public List<String> listDriverApis() {

        // Audio Device Manager
        JuceAudioDevices.AudioDeviceManager audioDeviceManager = deviceManagerFactory.createAudioDeviceManager();

        audioDeviceManager.initialiseWithDefaultDevicesOrThrow(
                0, 0);

        JuceAudio.AudioIODeviceTypeArray deviceTypes = audioDeviceManager.getAvailableDeviceTypes();

        // Keep only the device types that are supported
        List<String> deviceTypeList = new ArrayList<>();
        for (int d = 0; d < deviceTypes.size(); ++d) {
            JuceAudioDevices.AudioIODeviceType deviceType = deviceTypes.getUnchecked(d);

            String driverApiName = deviceType.getTypeName().toStdString();

            if (SUPPORTED_DRIVERS.contains(driverApiName)) {
                deviceTypeList.add(driverApiName);
            }
        }

        // The manager here is temporary and only used to read the type names; their order follows
        // the manager's type order.
        audioDeviceManager.close();
        return deviceTypeList;
    }

    /**
     * Scan a driver API for the available devices and add them to the map of all devices.
     */
    public void scanForDevices(String driverApi) {
        JuceAudioDevices.AudioDeviceManager scanDeviceManager = deviceManagerFactory.createAudioDeviceManager();

        scanDeviceManager.initialiseWithDefaultDevicesOrThrow(0, 0);

        JuceAudioDevices.AudioIODeviceType deviceType = scanDeviceManager.getAvailableDeviceTypes().findDeviceType(driverApi).orElseThrow();

        JuceCore.JuceString deviceApi = deviceType.getTypeName();

        scanDeviceManager.setCurrentAudioDeviceType(deviceApi, false);


        List<DeviceInfo> inputDeviceList = new ArrayList<>();
        List<String> inputDeviceNames = deviceType.getSortedDeviceNames(true);
        log.info("Scanning {} input devices for {} driver support...", inputDeviceNames.size(), driverApi);
        for (String inputName : inputDeviceNames) {
            try {
                DeviceInfo deviceInfo = loadInputDeviceInfo(scanDeviceManager, inputName);
                inputDeviceList.add(deviceInfo);
                log.info("Input device '{}' supports {} driver.", inputName, driverApi);
            } catch (JuceNativeException e) {
                log.info("Input device '{}' does not support {} driver due to {}.", inputName, driverApi, e.getMessage());
            }
            // Closed after every attempt, failed or not, so each device is opened from a closed
            // state.
            scanDeviceManager.closeAudioDevice();
        }
        log.info("Input devices scan completed.");
        // The list is copied into a CopyOnWriteArrayList, so readers can iterate it while it is
        // replaced; this also applies on a rescan.
        inputDeviceInfo.put(driverApi, new CopyOnWriteArrayList<>(inputDeviceList));

        List<DeviceInfo> outputDeviceList = new ArrayList<>();
        List<String> outputDeviceNames = deviceType.getSortedDeviceNames(false);
        log.info("Scanning {} output devices for {} driver support...", outputDeviceNames.size(), driverApi);
        for (String outputName : outputDeviceNames) {
            try {
                DeviceInfo deviceInfo = loadOutputDeviceInfo(scanDeviceManager, outputName);
                outputDeviceList.add(deviceInfo);
                log.info("Output device '{}' supports {} driver.", outputName, driverApi);
            } catch (JuceNativeException e) {
                log.info("Output device '{}' does not support {} driver due to {}.", outputName, driverApi, e.getMessage());
            }
            scanDeviceManager.closeAudioDevice();
        }
        log.info("Output devices scan completed.");
        outputDeviceInfo.put(driverApi, new CopyOnWriteArrayList<>(outputDeviceList));

        scanDeviceManager.close();
    }

    private DeviceInfo loadInputDeviceInfo(JuceAudioDevices.AudioDeviceManager deviceManager, String inputDevice) {
        JuceCore.JuceString juceInputDevice = new JuceCore.JuceString(inputDevice);
        JuceCore.JuceString juceOutputDevice = new JuceCore.JuceString(NO_DEVICE);
        // The device being scanned is also the name passed to initialiseOrThrow as the preferred
        // device. Input scans request 24 inputs and no outputs; output scans do the reverse.
        return loadDeviceInfo(deviceManager, 24, 0, juceInputDevice, juceOutputDevice, juceInputDevice);
    }

    private DeviceInfo loadOutputDeviceInfo(JuceAudioDevices.AudioDeviceManager deviceManager, String outputDevice) {
        JuceCore.JuceString juceInputDevice = new JuceCore.JuceString(NO_DEVICE);
        JuceCore.JuceString juceOutputDevice = new JuceCore.JuceString(outputDevice);
        return loadDeviceInfo(deviceManager, 0, 24, juceInputDevice, juceOutputDevice, juceOutputDevice);
    }

    private DeviceInfo loadDeviceInfo(JuceAudioDevices.AudioDeviceManager deviceManager, int requestedInputCount, int requestedOutputCount,
                                      JuceCore.JuceString juceInputDevice, JuceCore.JuceString juceOutputDevice, JuceCore.JuceString juceDevice) {

        // Contains Audio Configuration (sample rate, buffer, input/output channels, devices)
        JuceAudioDevices.AudioDeviceManager.AudioDeviceSetup loadDeviceSetup = deviceManager.getAudioDeviceSetup();
        loadDeviceSetup.inputDeviceName(juceInputDevice);
        loadDeviceSetup.outputDeviceName(juceOutputDevice);
        loadDeviceSetup.useDefaultInputChannels(true);
        loadDeviceSetup.useDefaultOutputChannels(true);
        loadDeviceSetup.bufferSize(audioConfiguration.getBufferLength());
        loadDeviceSetup.sampleRate(SAMPLE_RATE);

        // Opens the device with the given setup; throws a JuceNativeException when the
        // device cannot be opened.
        deviceManager.initialiseOrThrow(requestedInputCount, requestedOutputCount, null, false, juceDevice, loadDeviceSetup);
        JuceAudioDevices.AudioIODevice audioDevice = deviceManager.getCurrentAudioDevice();

        DeviceInfo deviceInfo = DeviceInfo.builder()
                .deviceType(audioDevice.getTypeName().toStdString())
                .deviceName(audioDevice.getName().toStdString())
                .bufferLengths(audioDevice.getAvailableBufferSizes().toList())
                .sampleRates(audioDevice.getAvailableSampleRates().toList())
                .inputNames(audioDevice.getInputChannelNames().toList())
                .outputNames(audioDevice.getOutputChannelNames().toList())
                .build();
        return deviceInfo;
    }

    /**
     * List the input device detailed info for the specified driver API.
     */
    public List<DeviceInfo> listInputDeviceInfo(String driverApi) {
        // Callers get a read-only view of the stored list.
        return Collections.unmodifiableList(inputDeviceInfo.get(driverApi));
    }

    /**
     * List the output device detailed info for the specified driver API.
     */
    public List<DeviceInfo> listOutputDeviceInfo(String driverApi) {
        return Collections.unmodifiableList(outputDeviceInfo.get(driverApi));
    }

    /**
     * Find the detailed info of the named input device for the specified driver API.
     */
    public Optional<DeviceInfo> getInputDeviceInfo(String driverApi, String deviceName) {
        // With duplicate device names, the first match in the scanned order is returned.
        return inputDeviceInfo.get(driverApi).stream()
                .filter(device -> device.getDeviceName().equals(deviceName))
                .findFirst();
    }

    /**
     * Find the detailed info of the named output device for the specified driver API.
     */
    public Optional<DeviceInfo> getOutputDeviceInfo(String driverApi, String deviceName) {
        return outputDeviceInfo.get(driverApi).stream()
                .filter(device -> device.getDeviceName().equals(deviceName))
                .findFirst();
    }
}
