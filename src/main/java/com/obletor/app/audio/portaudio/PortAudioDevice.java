/*
 * Thin wrapper that passes processor assignment, start and stop straight to one JNI device handle,
 * adding no state or checks.
 */
package com.obletor.app.audio.portaudio;

import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.app.audio.portaudio.jni.PortAudioDeviceJni;

public class PortAudioDevice
{
    private final PortAudioDeviceJni jniDevice;

    public PortAudioDevice(final PortAudioDeviceJni jniDevice)
    {
        this.jniDevice = jniDevice;
    }

    public void setProcessor(final AudioProcessor audioProcessor)
    {
        jniDevice.setAudioProcessor(audioProcessor);
    }

    public void start()
    {
        jniDevice.start();
    }

    public void stop()
    {
        jniDevice.stop();
    }
}
