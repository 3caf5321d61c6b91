/*
 * Wraps a device scanner to list driver APIs and devices, and to match input and output devices
 * that share at least one sample rate and at least one buffer length. Matching first looks up the
 * chosen device, throwing AudioException if it is absent, then filters the other side's device
 * list through both overlap checks. The default-selection helpers keep a requested name if it is
 * still listed, otherwise they fall back to the first listed device, or to NO_DEVICE when the list
 * is empty.
 */
package com.obletor.app.audio.juce;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioException;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/*
  Finds input and output devices with compatible sample rates and buffer sizes.
 */
@Singleton
public class DeviceCompatibility {
    /**
     * Returned by the default helpers when the scanner lists no devices.
     */
    private static final String NO_DEVICE = "";

    private final DeviceScanner deviceScanner;

    @Inject
    public DeviceCompatibility(DeviceScanner deviceScanner) {
        this.deviceScanner = deviceScanner;
    }

    public void scanForDevices() {
        deviceScanner.scanForDevices();
    }

    public List<String> listDriverApis() {
        return deviceScanner.listDriverApis();
    }

    public List<String> listInputDevices(String driverApi) {
        return deviceScanner.listInputDevices(driverApi);
    }

    public List<String> listOutputDevices(String driverApi) {
        return deviceScanner.listOutputDevices(driverApi);
    }

    public List<String> findCompatibleInputs(String driverApi, String outputDeviceName) {
        // An unknown output name fails with AudioException instead of yielding an empty list.
        DeviceInfo outputDevice = deviceScanner.getOutputDeviceInfo(driverApi, outputDeviceName).orElseThrow(
                () -> new AudioException(String.format("Requested device '%s' not found.", outputDeviceName)));

        List<DeviceInfo> deviceInfoList = deviceScanner.listInputDeviceInfo(driverApi);
        // Keeps inputs that pass both checks; for example, output rates [44100.0, 48000.0] against
        // input rates [48000.0] pass the rate check, and buffer lengths must also overlap.
        return deviceInfoList.stream()
                .filter( (DeviceInfo inputDevice) -> haveCompatibleSampleRate(outputDevice, inputDevice))
                .filter( (DeviceInfo inputDevice) -> haveCompatibleBufferSize(outputDevice, inputDevice))
                .map(DeviceInfo::getDeviceName)
                .collect(Collectors.toList());
    }

    public List<String> findCompatibleOutputs(String driverApi, String inputDeviceName) {
        // Same lookup-then-filter as findCompatibleInputs with the roles swapped; an unknown input
        // name throws AudioException.
        DeviceInfo inputDevice = deviceScanner.getInputDeviceInfo(driverApi, inputDeviceName).orElseThrow(
                () -> new AudioException(String.format("Requested device '%s' not found.", inputDeviceName)));

        List<DeviceInfo> deviceInfoList = deviceScanner.listOutputDeviceInfo(driverApi);
        return deviceInfoList.stream()
                .filter( outputDevice -> haveCompatibleSampleRate(inputDevice, outputDevice))
                .filter( outputDevice -> haveCompatibleBufferSize(inputDevice, outputDevice))
                .map(DeviceInfo::getDeviceName)
                .collect(Collectors.toList());
    }

    public Optional<DeviceInfo> getInputDeviceInfo(String driverApi, String deviceName) {
        return deviceScanner.getInputDeviceInfo(driverApi, deviceName);
    }

    public Optional<DeviceInfo> getOutputDeviceInfo(String driverApi, String deviceName) {
        return deviceScanner.getOutputDeviceInfo(driverApi, deviceName);
    }

    private boolean haveCompatibleSampleRate(DeviceInfo deviceA, DeviceInfo deviceB) {
        // True when any rate in deviceA appears in deviceB, and false if either list is empty;
        // contains uses Double.equals, so only exactly equal values match.
        return deviceA.getSampleRates().stream().anyMatch(deviceB.getSampleRates()::contains);
    }

    private boolean haveCompatibleBufferSize(DeviceInfo deviceA, DeviceInfo deviceB) {
        // Same overlap test for buffer lengths; for example, [256, 512] and [512, 1024] overlap at
        // 512.
        return deviceA.getBufferLengths().stream().anyMatch(deviceB.getBufferLengths()::contains);
    }

    public String findDefaultForInputDevice(String driverApi, String inputDevice) {
        List<String> deviceList = deviceScanner.listInputDevices(driverApi);
        return findDefaultFromList(inputDevice, deviceList);
    }

    public String findDefaultForOutputDevice(String driverApi, String outputDevice) {
        return findDefaultFromList(outputDevice, deviceScanner.listOutputDevices(driverApi));
    }

    /**
     * A still-listed name is kept; a null or vanished name with list [A, B] yields A, and an empty
     * list yields NO_DEVICE.
     */
    private String findDefaultFromList(String deviceName, List<String> deviceList) {
        if (deviceName != null && deviceList.contains(deviceName)) {
            return deviceName;
        }
        if (deviceList.size() > 0) {
            return deviceList.get(0);
        }
        return NO_DEVICE;
    }
}
