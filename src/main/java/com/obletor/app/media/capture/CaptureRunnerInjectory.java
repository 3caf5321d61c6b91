package com.obletor.app.media.capture;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.ScheduleRunnerInjectory;

import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil.AVFrame;

/**
 * A factory method for {@link CaptureRunner}.
 */
@Singleton
public class CaptureRunnerInjectory {
    private final ScheduleRunnerInjectory scheduleRunnerInjectory;

    @Inject
    public CaptureRunnerInjectory(ScheduleRunnerInjectory scheduleRunnerInjectory) {
        // One shared schedule-runner factory serves every runner this factory creates.
        this.scheduleRunnerInjectory = scheduleRunnerInjectory;
    }

    /**
     * Creates an instance of {@link CaptureRunner}.
     *
     * @param mediaCapture          An instance of {@link MediaCapture} that provides raw source
     *                              frames and encodes them into the packets.
     * @param capturedFrameHandler  A callback that feeds captured source frames.
     * @param encodedPacketHandler  A callback that feeds encoded packets.
     * @return {@link CaptureRunner} instance.
     */
    public CaptureRunner createMediaCaptureRunner(MediaCapture mediaCapture,
                                                  Consumer<AVFrame> capturedFrameHandler,
                                                  Consumer<AVPacket> encodedPacketHandler) {
        // Each runner gets its own schedule runner. Nothing is opened until start() is called.
        return new CaptureRunner(mediaCapture, capturedFrameHandler, encodedPacketHandler,
                this.scheduleRunnerInjectory);
    }
}
