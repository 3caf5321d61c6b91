/*
 * Immutable record of one audio capture device: its position in the enumerated list, display name,
 * the id a capture toolset opens it by, and that toolset's name.
 */
package com.obletor.app.media.jni.common;

public class AudioDeviceInfo implements MediaDeviceInfo {
    
    private final int index;
    private final String deviceName;
    /**
     * Returned by getToolsetId, e.g. "audio=" plus the device name when WinMediaDevices builds it.
     */
    private final String toolsetName;
    private final String toolset;
    
    public AudioDeviceInfo(int index, String deviceName, String toolsetName, String toolset) {
        this.index = index;
        this.deviceName = deviceName;
        this.toolsetName = toolsetName;
        this.toolset = toolset;
    }

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public String getName() {
		return deviceName;
	}

	@Override
	public String getToolsetId() {
		return toolsetName;
	}

    @Override
    public String getToolset() {
        return toolset;
    }
}
