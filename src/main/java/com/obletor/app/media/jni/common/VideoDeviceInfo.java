package com.obletor.app.media.jni.common;

/**
 * Holds one video capture device. Values are stored as given without validation, so nulls pass
 * through to the getters.
 */
public class VideoDeviceInfo implements MediaDeviceInfo {
    
    private final int index;
    private final String name;
    private final String toolsetId;
    private final String toolset;
    
    /**
     * The index comes from the enumeration order of the platform and does not follow the
     * name-sorted order of the lists.
     */
    public VideoDeviceInfo(int index, String name, String toolsetId, String toolset) {
        this.index = index;
        this.name = name;
        this.toolsetId = toolsetId;
        this.toolset = toolset;
    }
    
    /**
     * Gets the name of the device.
     */
    @Override
    public String getName() {
    	return name;
    }
    
    /**
     * Gets the capture id for the device that will be used by the specific capture
     * toolset (e.g. OpenCV, javacpp-ffmpeg).
     */
    @Override
    public String getToolsetId() {
    	return toolsetId;
    }

    /**
     * Gets the index reference to the index of the device, if available. Depending on 
     * the OS, devices might not be indexed.
     */
	@Override
	public int getIndex() {
		return index;
	}
	
	@Override
	public String getToolset() {
	    return toolset;
	}
}
