package com.obletor.app.media.capture;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.media.jni.common.VideoDeviceInfo;
import com.obletor.app.media.services.MediaServices;
import com.obletor.app.media.services.TimestampSynchronizer;

/**
 * Video capture device factory.
 */
@Singleton
public class VideoCaptureDeviceInjectory {
    // Injecting a Provider allows to provide a unique media services instance for each call to
    // openVideoCaptureDevice() method.
    private final Provider<MediaServices> videoServicesProvider;

    @Inject
    public VideoCaptureDeviceInjectory(Provider<MediaServices> videoServicesProvider) {
        this.videoServicesProvider = videoServicesProvider;
    }

    /**
     * Creates a media services instance and uses it for video capture.
     *
     * @return new video capture device instance.
     */
    public VideoCaptureDevice openVideoCaptureDevice(
            VideoDeviceInfo videoDeviceInfo,
            TimestampSynchronizer timestampSynchronizer) {
        // A null videoDeviceInfo is passed through, and the device then falls back to the first
        // listed input.
        return new VideoCaptureDevice(videoDeviceInfo, timestampSynchronizer,
                videoServicesProvider.get());
    }
}
