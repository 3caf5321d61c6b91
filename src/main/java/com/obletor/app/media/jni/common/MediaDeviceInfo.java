/*
 * Read-only view shared by audio and video device records.
 */
package com.obletor.app.media.jni.common;

public interface MediaDeviceInfo {
	public String getName();
	public String getToolsetId();
	public String getToolset();
	public int getIndex();
}
