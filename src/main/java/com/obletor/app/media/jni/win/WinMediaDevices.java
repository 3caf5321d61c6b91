package com.obletor.app.media.jni.win;

import com.audiozirrus.javacpp.media.MediaDevicesNative;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obletor.app.media.jni.common.AudioDeviceInfo;
import com.obletor.app.media.jni.common.MediaDevicesBase;
import com.obletor.app.media.jni.common.VideoDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumerates available devices that are capable of capturing video and audio. The API deals with capture
 * devices that are generally physical devices, however there are other devices types that can be
 * virtual.
 */
public class WinMediaDevices extends MediaDevicesBase {
    
    /**
     * Every listing call takes a handle from this provider and closes it once the names are read.
     */
    private final Provider<MediaDevicesNative.MediaDevices> mediaDevicesProvider;

    @Inject
    public WinMediaDevices(Provider<MediaDevicesNative.MediaDevices> mediaDevicesProvider) {
        this.mediaDevicesProvider = mediaDevicesProvider;
    }

    /**
     * Gets the collection of video device capture devices present on the machine.
     * 
     * @return vector of video capture device info
     */
    @Override
    protected VideoDeviceInfo[] getVideoInputDeviceList() {
        MediaDevicesNative.MediaDevices mediaDevices = mediaDevicesProvider.get();
        List<String> deviceList = mediaDevices.listVideoDevices();
        // The handle is closed before the result is built. Only the list of names is used after
        // this.
        mediaDevices.close();
        List<VideoDeviceInfo> videoDevices = new ArrayList<>();
        String prefix = "video=";
        int index = 0;
        for(String deviceName: deviceList) {
            // The toolset id has the form "video=<name>". For example, "Cam A" gives "video=Cam
            // A", which is the DirectShow ("dshow") input url for that device.
            String toolsetId = prefix + deviceName;
            // Indices start at 0 and follow the order the native list reports. For example, the
            // third name gets index 2, whatever its place after sorting by name.
            int i = index++;
            videoDevices.add(new VideoDeviceInfo(i, deviceName, toolsetId, "dshow"));
        }
        
        return videoDevices.toArray(new VideoDeviceInfo[videoDevices.size()]);
    }
    
    /**
     * Gets the collection of audio device capture devices present on the machine.
     * 
     * @return vector of audio capture device
     */
    @Override
    protected AudioDeviceInfo[] getAudioInputDeviceList() {
        MediaDevicesNative.MediaDevices mediaDevices = mediaDevicesProvider.get();
        List<String> deviceList = mediaDevices.listAudioDevices();
        mediaDevices.close();
        List<AudioDeviceInfo> audioDevices = new ArrayList<>();
        String prefix = "audio=";
        int index = 0;
        for(String deviceName: deviceList) {
            // Same scheme as for video. For example, "Mic" gives "audio=Mic", and the first
            // reported device gets index 0.
            String toolsetId = prefix + deviceName;
            int i = index++;
            audioDevices.add(new AudioDeviceInfo(i, deviceName, toolsetId, "dshow"));
        }
        
        return audioDevices.toArray(new AudioDeviceInfo[audioDevices.size()]);
    }
	
	@Override
	public boolean requestAudioCaptureAccess() {
		// Windows don't need to request access to a device.
		return true;
	}

	@Override
	public boolean requestVideoCaptureAccess() {
		// Windows don't need to request access to a device.
		return true;
	}
}
