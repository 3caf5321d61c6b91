/*
 * Moves work onto the JavaFX application thread, either fire-and-forget, after a delay, or
 * blocking until a result is ready. The blocking calls funnel through runFuture, which times the
 * work with the injected SystemTime, logs a warning above 100 ms and completes a CompletableFuture
 * that the caller waits on.
 */
package com.obletor.app.ui.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.SystemTime;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.util.Duration;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class JavaFxRunner {
    private static final long WARNING_MILLIS = 100L;
    /**
     * 100 ms in nanoseconds is 100 × 1,000,000 = 100,000,000. It is compared against differences
     * of SystemTime.nanoTime.
     */
    private static final long WARNING_NANOS = WARNING_MILLIS * 1000000L;

    private final SystemTime systemTime;

    @Inject
    public JavaFxRunner(SystemTime systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * Run the provided runnable on the JavaFx thread.
     */
    public void runLater(Runnable runnable) {
        Platform.runLater(runnable);
    }

    /**
     * Runs the provided runnable on the JavaFx thread.
     * If already on the JavaFx thread, run immediately.
     */
    public void runOnJfxThread(Runnable runnable) {
        // Already on the FX thread, the work runs inline right now instead of waiting behind
        // events queued earlier.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /**
     * Run the provided runnable on the JavaFx thread after the delay.
     */
    public void runLater(Runnable runnable, int millis) {
        // The Timeline runs its single KeyFrame handler on the FX thread once millis have elapsed,
        // then stops.
        Timeline timeline = new Timeline(new KeyFrame(Duration.millis(millis),
                ae -> runnable.run()));

        timeline.play();
    }

    /**
     * Runs the provided callable on the JavaFx thread and waits for the result.
     */
    public <T> T runAndWaitForResult(Callable<T> callable) {
        CompletableFuture<T> future = new CompletableFuture<>();

        // On the FX thread the callable must run inline. Posting it with runLater and then
        // blocking in get would stall the very thread that has to run it.
        if (Platform.isFxApplicationThread()) {
            runFuture(callable, future);
        } else {
            Platform.runLater(() -> runFuture(callable, future));
        }

        try {
            // get rethrows a failure of the callable as ExecutionException and an interrupted wait
            // as InterruptedException. Both reach the caller wrapped in RuntimeExecutionException.
            return future.get();
        } catch (Exception e) {
            throw new RuntimeExecutionException("Exception occurred while waiting for result on JavaFx thread", e);
        }
    }

    /**
     * Runs the provided runnable on the JavaFx thread and waits for completion.
     */
    public void runAndWaitForCompletion(Runnable runnable) {
        runAndWaitForResult(() -> {
            long start = systemTime.nanoTime();
            runnable.run();
            // This timing covers only the runnable, and runFuture times the whole lambda again, so
            // one slow runnable logs both the runnable and the callable warning.
            long elapsed = systemTime.nanoTime() - start;

            if (elapsed > WARNING_NANOS) {
                long elapsedMillis = elapsed/1000000L;

                log.warn("JavaFxRunner runnable execution time={}ms exceeded {}ms",
                         elapsedMillis, WARNING_MILLIS);
            }

            return null;
        });
    }

    private <T> void runFuture(Callable<T> callable, CompletableFuture<T> future) {
        try {
            long start = systemTime.nanoTime();
            T result = callable.call();
            long elapsed = systemTime.nanoTime() - start;

            if (elapsed > WARNING_NANOS) {
                // Integer division truncates, so 100,500,000 ns exceeds the limit but logs as
                // 100ms.
                long elapsedMillis = elapsed / 1000000L;

                log.warn("JavaFxRunner callable execution time={}ms exceeded {}ms",
                         elapsedMillis, WARNING_MILLIS);
            }

            future.complete(result);
        } catch (Exception e) {
            // An exception from the callable completes the future exceptionally instead of
            // escaping on the FX thread, so the waiting caller receives it.
            future.completeExceptionally(e);
        }
    }
}
