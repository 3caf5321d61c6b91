/*
 * Contract for listing capture devices, as sorted names or records, and requesting platform
 * capture permission.
 */
package com.obletor.app.media.jni.common;

import java.util.List;

public interface MediaDevices {
	public List<String> listVideoInputDeviceNames();
	public List<String> listAudioInputDeviceNames();
	public List<VideoDeviceInfo> listVideoInputDevices();
	public List<AudioDeviceInfo> listAudioInputDevices();
	public boolean requestAudioCaptureAccess();
	public boolean requestVideoCaptureAccess();
}
