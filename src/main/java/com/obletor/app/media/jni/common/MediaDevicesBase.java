package com.obletor.app.media.jni.common;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Enumerates available devices that are capable of capturing video and audio. The API deals with capture
 * devices that are generally physical devices, however there are other devices types that can be
 * virtual.
 */
public abstract class MediaDevicesBase implements MediaDevices {

	@Override
    public List<String> listVideoInputDeviceNames() {
        // Uses natural String order, which is case-sensitive, so "Zoom" sorts before "avatar". A
        // null array or a null name throws NullPointerException.
        return Stream.of(getVideoInputDeviceList()).map(d -> d.getName()).sorted().collect(Collectors.toList());
    }

	@Override
    public List<String> listAudioInputDeviceNames() {
        return Stream.of(getAudioInputDeviceList()).map(d -> d.getName()).sorted().collect(Collectors.toList());
    }
	
	@Override
	public List<VideoDeviceInfo> listVideoInputDevices() {
	    // Sorts whole entries by name, so each device keeps the index it was given before sorting.
	    return Stream.of(getVideoInputDeviceList()).sorted((d1, d2) -> d1.getName().compareTo(d2.getName())).collect(Collectors.toList());
	}

	@Override
	public List<AudioDeviceInfo> listAudioInputDevices() {
	    return Stream.of(getAudioInputDeviceList()).sorted((d1, d2) -> d1.getName().compareTo(d2.getName())).collect(Collectors.toList());
	}

    /**
     * Subclasses return devices in their native order. The base class does all sorting.
     */
    protected abstract VideoDeviceInfo[] getVideoInputDeviceList();
    protected abstract AudioDeviceInfo[] getAudioInputDeviceList();
}
