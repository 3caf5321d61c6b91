package com.obletor.app.media.jni.mac;

import com.obletor.app.media.jni.common.AudioDeviceInfo;
import com.obletor.app.media.jni.common.MediaDevicesBase;
import com.obletor.app.media.jni.common.VideoDeviceInfo;

/**
 * Enumerates available devices that are capable of capturing video and audio. The API deals with capture
 * devices that are generally physical devices, however there are other devices types that can be
 * virtual.
 */
public class MacMediaDevices extends MediaDevicesBase {

	static {
	    // Loading in the static initializer binds the native methods below before any instance can
	    // call them. A missing library makes class initialization fail with UnsatisfiedLinkError.
	    System.loadLibrary("VideoDevicesMacOS");	
	}
	
	private static final boolean loaded = false;
    
    /**
     * Gets the collection of video device capture devices present on the machine.
     * 
     * @return vector of video capture device info
     */
    @Override
    protected native VideoDeviceInfo[] getVideoInputDeviceList();
    
    /**
     * Gets the collection of audio device capture devices present on the machine.
     * 
     * @return vector of audio capture device
     */
    @Override
    protected native AudioDeviceInfo[] getAudioInputDeviceList();
	
	@Override
	public native boolean requestVideoCaptureAccess();
	
	@Override
	public native boolean requestAudioCaptureAccess();
}
