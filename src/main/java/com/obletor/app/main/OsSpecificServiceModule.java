/*
 * Chooses implementations per platform. The audio driver is always the JUCE one, while media
 * devices use the Mac class when OSDetection reports a Mac and the Windows class on any other
 * system.
 */
package com.obletor.app.main;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.juce.JuceAudioDriver;
import com.obletor.app.media.jni.common.MediaDevices;
import com.obletor.app.media.jni.mac.MacMediaDevices;
import com.obletor.app.media.jni.win.WinMediaDevices;
import com.obletor.core.util.OSDetection;

public class OsSpecificServiceModule extends AbstractModule implements Module {
    @Override
    protected void configure() {
        bind(AudioDriver.class).to(JuceAudioDriver.class);
        if (!OSDetection.runningInMac()) {
            bind(MediaDevices.class).to(WinMediaDevices.class);
        }
        else {
            bind(MediaDevices.class).to(MacMediaDevices.class);
        }
    }
}
