/*
 * Stand-in for the maker's native MediaDevicesNative binding, which lists the DirectShow video and
 * audio capture devices. That library is not available; the stand-in lists no devices.
 */
package com.audiozirrus.javacpp.media;

import java.util.List;

public class MediaDevicesNative {

    public static class MediaDevices {

        public List<String> listVideoDevices() {
            return List.of();
        }

        public List<String> listAudioDevices() {
            return List.of();
        }

        public void close() {
        }
    }
}
