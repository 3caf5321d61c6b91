package com.obletor.app.media.capture;

import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class wrapping the {@link MediaCapture} logic into a convenient interface.
 */
public class CaptureRunner {
    /**
     * Holds the single task started last. stop() swaps in empty, so a second stop() has nothing to
     * wait on.
     */
    private final AtomicReference<Optional<ScheduledFuture<?>>> captureTask =
            new AtomicReference<>(Optional.empty());
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final MediaCapture mediaCapture;
    private final Consumer<AVFrame> capturedFrameHandler;
    private final Consumer<AVPacket> encodedPacketHandler;
    private final ScheduleRunner scheduleRunner;

    private static final Logger LOG = LoggerFactory.getLogger(CaptureRunner.class);

    /**
     * Constructor.
     *
     * @param mediaCapture          An instance of {@link MediaCapture} that provides raw source
     *                              frames and encode them to packets.
     * @param capturedFrameHandler  A callback that feeds captured source frames.
     * @param encodedPacketHandler  A callback that feeds encoded packets.
     */
    public CaptureRunner(MediaCapture mediaCapture,
                         Consumer<AVFrame> capturedFrameHandler,
                         Consumer<AVPacket> encodedPacketHandler,
                         ScheduleRunnerInjectory scheduleRunnerInjectory) {
        this.mediaCapture = mediaCapture;
        this.capturedFrameHandler = capturedFrameHandler;
        this.encodedPacketHandler = encodedPacketHandler;
        this.scheduleRunner = scheduleRunnerInjectory.createScheduleRunner("Capture Runner");
    }

    /**
     * Start capturing using {@link MediaCapture} and send the result to a provided callback.
     */
    public void start() {
        ScheduledFuture<?> task = scheduleRunner.runOneShotTask(() -> {
            running.set(true);
            try {
                mediaCapture.open();
                LOG.info("Capture Started");
                // Only stop() clears running. The loop also ends on interruption or a non-zero
                // capture status.
                while (!scheduleRunner.isInterrupted() && running.get()) {
                    // On this same thread, each frame goes to the handler first and then to the
                    // encoder, before the device unreferences it.
                    int captureStatus = mediaCapture.captureFrame((frame) -> {
                        capturedFrameHandler.accept(frame);
                        mediaCapture.encodeFrame(frame, encodedPacketHandler);
                    });
                    if (captureStatus != 0) {
                        break;
                    }
                }
            } catch (Throwable t) {
                // Throwable is caught, so the future completes normally and stop() sees no
                // ExecutionException for capture failures.
                LOG.error("Capture failure. Exiting.", t);
            } finally {
                // close() runs even when open() threw partway.
                mediaCapture.close();
            }
        });
        captureTask.set(Optional.of(task));
    }

    /**
     * Stop capturing and wait up to 5 seconds until it's done.
     */
    public void stop() {
        // The loop only checks the flag between captureFrame calls, so a blocking read delays the
        // exit.
        running.set(false);
        captureTask.getAndSet(Optional.empty()).ifPresent((task) -> {
            try {
                // On timeout the task is not cancelled. It keeps running, and only the error is
                // logged.
                task.get(5L, TimeUnit.SECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                LOG.error("Failed to stop capture", e);
            }
        });
    }
}
