/*
 * Pairs the device used for input with the device used for output, and names the pair after its
 * input device.
 */
package com.obletor.app.audio.portaudio;

import com.obletor.app.audio.portaudio.jni.DeviceInfo;

public class DuplexDeviceInfo
{
    private final DeviceInfo inputDevice;
    private final DeviceInfo outputDevice;
    private final String name;

    public DuplexDeviceInfo(final DeviceInfo inputDevice, final DeviceInfo outputDevice)
    {
        this.inputDevice = inputDevice;
        this.outputDevice = outputDevice;

        // The output device plays no part in the name, and a null inputDevice makes this line
        // throw NullPointerException.
        name = inputDevice.getName();
    }

    public DeviceInfo getInputDeviceInfo()
    {
        return inputDevice;
    }

    public DeviceInfo getOutputDeviceInfo()
    {
        return outputDevice;
    }

    public String getName()
    {
        return name;
    }
}
