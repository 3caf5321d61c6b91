package com.obletor.app.media.capture;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.media.jni.common.AudioDeviceInfo;
import com.obletor.app.media.services.MediaServices;
import com.obletor.app.media.services.TimestampSynchronizer;

/**
 * A factory for audio capture devices.
 */
@Singleton
public class AudioCaptureDeviceInjectory {
    // Injecting a Provider allows to provide a unique media services instance for each call to
    // openAudioCaptureDevice() method.
    private final Provider<MediaServices> mediaServicesProvider;

    @Inject
    public AudioCaptureDeviceInjectory(Provider<MediaServices> mediaServicesProvider) {
        this.mediaServicesProvider = mediaServicesProvider;
    }

    /**
     * Creates a media services instance and uses it for audio capture.
     *
     * @return new audio capture device instance.
     */
    public AudioCaptureDevice openAudioCaptureDevice(
            AudioDeviceInfo audioDeviceInfo,
            TimestampSynchronizer timestampSynchronizer) {
        // The provider is asked once per device, not once per factory, so each device gets
        // whatever MediaServices the binding hands out at that moment.
        return new AudioCaptureDevice(audioDeviceInfo, timestampSynchronizer,
                mediaServicesProvider.get());
    }
}
