/*
 * Stand-in for the JUCE binding's JuceAudioQueue, whose native AsyncQueueCallback hands the device's
 * buffers to its target through a queue. The maker's native JUCE library is not available; this
 * callback passes each buffer straight to its target on the device thread, so it adds no latency
 * and never underflows.
 */
package com.obletor.javacpp.media.juce;

import java.util.concurrent.atomic.AtomicInteger;

import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.PointerPointer;

public class JuceAudioQueue {

    public static class AsyncQueueCallbackFactory {

        public AsyncQueueCallback createAsyncQueueCallback(JuceAudioDevices.AudioIODeviceCallback target,
                                                           int queueSize, int bufferLength,
                                                           int numInputChannels, int numOutputChannels) {
            return new AsyncQueueCallback(target);
        }
    }

    public static class AsyncQueueCallback extends JuceAudioDevices.AudioIODeviceCallback {
        private final JuceAudioDevices.AudioIODeviceCallback target;
        private final AtomicInteger callCount = new AtomicInteger();

        private AsyncQueueCallback(JuceAudioDevices.AudioIODeviceCallback target) {
            this.target = target;
        }

        @Override
        public void audioDeviceIOCallback(PointerPointer<FloatPointer> inputChannelData, int numInputChannels,
                                          PointerPointer<FloatPointer> outputChannelData, int numOutputChannels,
                                          int numSamples) {
            callCount.incrementAndGet();
            target.audioDeviceIOCallback(inputChannelData, numInputChannels, outputChannelData, numOutputChannels,
                    numSamples);
        }

        @Override
        public void audioDeviceAboutToStart(JuceAudioDevices.AudioIODevice device) {
            target.audioDeviceAboutToStart(device);
        }

        @Override
        public void audioDeviceStopped() {
            target.audioDeviceStopped();
        }

        @Override
        public void audioDeviceError(JuceCore.JuceString errorMessage) {
            target.audioDeviceError(errorMessage);
        }

        public int getInboundLatency() {
            return 0;
        }

        public int getOutboundLatency() {
            return 0;
        }

        public int getUnderflowCount() {
            return 0;
        }

        public int getCallCount() {
            return callCount.get();
        }
    }
}
