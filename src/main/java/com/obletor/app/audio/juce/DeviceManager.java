package com.obletor.app.audio.juce;

import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.AudioException;
import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.javacpp.media.juce.JuceAudio;
import com.obletor.javacpp.media.juce.JuceAudioDevices;
import com.obletor.javacpp.media.juce.JuceAudioQueue;
import com.obletor.javacpp.media.juce.JuceCore;
import com.obletor.javacpp.media.juce.JuceSampleRateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

/**
 * Manages a JUCE audio device: device setup, starting and stopping the device,
 * and the audio processors attached to it.
 */
@Slf4j
public class DeviceManager {

    private static final double SAMPLE_RATE = 44100;

    private static final String NO_DEVICE = "";

    private static final double SAMPLE_RATE_48000 = 48000.0d;

    private final JuceAudioDevices.AudioDeviceManagerFactory audioDeviceManagerFactory;

    private final AudioConfiguration audioConfiguration;

    private final JuceSampleRateAdapter.SampleRateAdapterFactory sampleRateAdapterFactory;

    private final JuceAudioQueue.AsyncQueueCallbackFactory asyncQueueCallbackFactory;

    private final AudioCallbackFactory audioCallbackFactory;

    /**
     * The driver API and the input and output device names.
     *
     * All members are initialized to ensure non-null values for simple operation logic.
     */
    private final AtomicReference<JuceCore.JuceString> deviceType = new AtomicReference<>(new JuceCore.JuceString(NO_DEVICE));

    private final AtomicReference<JuceCore.JuceString> inputDevice = new AtomicReference<>(new JuceCore.JuceString(NO_DEVICE));

    private final AtomicReference<JuceCore.JuceString> outputDevice = new AtomicReference<>(new JuceCore.JuceString(NO_DEVICE));

    private final AtomicInteger inputCount = new AtomicInteger();

    private final AtomicInteger outputCount = new AtomicInteger();

    private final AtomicBoolean running = new AtomicBoolean(false);

    private static final int QUEUE_SIZE = 4;

    private AudioProcessorCallback audioProcessorCallback;

    private JuceAudioQueue.AsyncQueueCallback queuedProcessor;

    private JuceAudioDevices.AudioDeviceManager audioDeviceManager;

    private JuceSampleRateAdapter.SampleRateAdapter adapterCallback;

    @Inject
    public DeviceManager(JuceAudioDevices.AudioDeviceManagerFactory audioDeviceManagerFactory,
                         AudioConfiguration audioConfiguration,
                         JuceSampleRateAdapter.SampleRateAdapterFactory sampleRateAdapterFactory,
                         JuceAudioQueue.AsyncQueueCallbackFactory asyncQueueCallbackFactory,
                         AudioCallbackFactory audioCallbackFactory) {
        this.audioDeviceManagerFactory = audioDeviceManagerFactory;
        this.audioConfiguration = audioConfiguration;
        this.sampleRateAdapterFactory = sampleRateAdapterFactory;
        this.asyncQueueCallbackFactory = asyncQueueCallbackFactory;
        this.audioCallbackFactory = audioCallbackFactory;
    }

    /**
     * Must run before any other method, since they all use the manager created here.
     */
    public void initialize() {
        audioDeviceManager = audioDeviceManagerFactory.createAudioDeviceManager();
    }

    /**
     * List available devices in the specified driver API.
     */
    public List<String> listDevicesByApi(String apiName, boolean wantInputNames) {
        // An unknown API name makes orElseThrow throw NoSuchElementException.
        JuceAudioDevices.AudioIODeviceType deviceType = audioDeviceManager.getAvailableDeviceTypes()
                .findDeviceType(apiName).orElseThrow();

        return deviceType.getSortedDeviceNames(wantInputNames);
    }

    /**
     * Get the currently configured driver API.
     */
    public String getDriverApi() {
        JuceCore.JuceString audioDeviceType = audioDeviceManager.getCurrentAudioDeviceType();
        return audioDeviceType.toStdString();
    }

    /**
     * List the supported device types on the current platform.
     */
    public List<String> listDriverApis() {
        JuceAudio.AudioIODeviceTypeArray availableDeviceTypes =
                audioDeviceManager.getAvailableDeviceTypes();
        int size = availableDeviceTypes.size();
        List<String> deviceTypes = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            JuceAudioDevices.AudioIODeviceType unchecked = availableDeviceTypes.getUnchecked(i);
            deviceTypes.add(unchecked.getTypeName().toStdString());
        }
        return deviceTypes;
    }

    /**
     * Store the high level device parameters.
     */
    public void setupDevice(int inputCount, int outputCount, String inputDevice, String outputDevice, String driverApi) {
        this.inputCount.set(inputCount);
        this.outputCount.set(outputCount);
        this.inputDevice.set(new JuceCore.JuceString(inputDevice));
        this.outputDevice.set(new JuceCore.JuceString(outputDevice));
        this.deviceType.set(new JuceCore.JuceString(driverApi));
        // An empty output device name skips opening the device; the counts then stay as passed in.
        if (!this.outputDevice.get().toStdString().isEmpty()) {
            initializeDeviceManager(inputCount, outputCount);
        }
    }

    /**
     * Initialises JUCE with the requested input and output counts. If the device does not
     * provide the requested channels, the stored input and output counts are replaced with
     * the actual values reported by the device.
     */
    private void initializeDeviceManager(int requestedInputCount, int requestedOutputCount) {
        // The manager is first initialised with zero channels; the setup read below is copied and
        // edited from the result.
        audioDeviceManager.initialiseWithDefaultDevicesOrThrow(0, 0);

        // Contains Audio Configuration (sample rate, buffer, input/output channels, devices)
        JuceAudioDevices.AudioDeviceManager.AudioDeviceSetup requestedSetup = audioDeviceManager.getAudioDeviceSetup();
        requestedSetup.inputDeviceName(inputDevice.get());
        requestedSetup.outputDeviceName(outputDevice.get());
        requestedSetup.sampleRate(SAMPLE_RATE);
        requestedSetup.bufferSize(audioConfiguration.getBufferLength());
        requestedSetup.useDefaultInputChannels(true);
        requestedSetup.useDefaultOutputChannels(true);

        // The driver API is set after the setup has been read and filled in, and before the device
        // is opened with that setup.
        audioDeviceManager.setCurrentAudioDeviceType(deviceType.get(), false);

        // Opens the device with the requested setup.
        audioDeviceManager.initialiseOrThrow(
                requestedInputCount, requestedOutputCount, null, false,
                outputDevice.get(), requestedSetup);

        JuceAudioDevices.AudioDeviceManager.AudioDeviceSetup actualSetup =
                audioDeviceManager.getAudioDeviceSetup();

        // Get the actual input and output count, as these may be different from the requested values.
        int actualInputCount = actualSetup.inputChannels().countNumberOfSetBits();
        int actualOutputCount = actualSetup.outputChannels().countNumberOfSetBits();

        if (actualInputCount != requestedInputCount) {
            log.info("Actual input count {} does not match requested input count {}. Switching value",
                    actualInputCount, requestedInputCount);
        }
        if (actualOutputCount != requestedOutputCount) {
            log.info("Actual output count {} does not match requested output count {}. Switching value",
                    actualOutputCount, requestedOutputCount);
        }

        // The stored counts take the values the device actually opened with, so the check in
        // openCurrentDevice compares like with like. For example, a request for 2 inputs on a
        // device that opens 1 stores 1.
        this.inputCount.set(actualInputCount);
        this.outputCount.set(actualOutputCount);
    }

    /**
     * Verifies the opened device against the stored configuration and attaches the
     * audio processor callback to the device manager. Called the first time the
     * device is started.
     */
    private void openCurrentDevice() {
        JuceAudioDevices.AudioDeviceManager.AudioDeviceSetup currentSetup = audioDeviceManager.getAudioDeviceSetup();

        log.info("Juce audio device opened");
        log.info("Device Type: {}", audioDeviceManager.getCurrentAudioDeviceType().toStdString());
        log.info("Input Device: {}", currentSetup.inputDeviceName().toStdString());
        log.info("Output Device: {}", currentSetup.outputDeviceName().toStdString());
        log.info("Sample Rate: {}", currentSetup.sampleRate());
        log.info("Buffer Size: {}", currentSetup.bufferSize());
        log.info("Input Channels: {}", currentSetup.inputChannels()
                .toString(2, 24).toStdString());
        log.info("Output Channels: {}", currentSetup.outputChannels()
                .toString(2, 24).toStdString());

        int inputCount = this.inputCount.get();
        int outputCount = this.outputCount.get();

        // Confirm that the input and output counts, buffer length and sample rate of the
        // configured device match the stored configuration.
        int setupInputCount = currentSetup.inputChannels().countNumberOfSetBits();
        if (inputCount != setupInputCount) {
            String message = String.format("Device input count %d does not match requested input count %d.",
                    setupInputCount, inputCount);
            log.error(message);
            throw new AudioException(message);
        }

        int setupOutputCount = currentSetup.outputChannels().countNumberOfSetBits();
        if (outputCount != setupOutputCount) {
            String message = String.format("Device output count %d does not match requested output count %d.",
                    setupOutputCount, outputCount);
            log.error(message);
            throw new AudioException(message);
        }

        int bufferLength = audioConfiguration.getBufferLength();
        int setupBufferLength = currentSetup.bufferSize();
        if (bufferLength != setupBufferLength) {
            String message = String.format("Device buffer length %d does not match requested buffer length %d.",
                    setupBufferLength, bufferLength);
            log.error(message);
            throw new AudioException(message);
        }

        double setupSampleRate = currentSetup.sampleRate();
        // Only 44100 and 48000 are accepted; the buffer length and channel counts must match
        // exactly.
        if (SAMPLE_RATE != setupSampleRate && SAMPLE_RATE_48000 != setupSampleRate) {
            String message = String.format(
                    "Device sample rate %.0f does not match supported sample rates: [%.0f %.0f]",
                    setupSampleRate, SAMPLE_RATE, SAMPLE_RATE_48000);
            log.error(message);
            throw new AudioException(message);
        }

        // The processor callback stops the device when it requests so.
        this.audioProcessorCallback = audioCallbackFactory
                .createAudioProcessorCallback(inputCount, outputCount, reason -> stopAudioDevice());

        // At 48000 the processor callback sits behind an adapter built for 44100 and 48000. With
        // inputs the duplex adapter is used, otherwise only the output side is adapted.
        if (setupSampleRate == SAMPLE_RATE_48000) {

            // Put a sample rate adapter between the queue and the processor callback.
            if (setupInputCount > 0) {
                this.adapterCallback = sampleRateAdapterFactory.createDuplexSampleRateAdapter(
                        audioProcessorCallback, SAMPLE_RATE, SAMPLE_RATE_48000,
                        inputCount, outputCount, bufferLength);
            } else {
                this.adapterCallback = sampleRateAdapterFactory.createOutboundSampleRateAdapter(
                        audioProcessorCallback, SAMPLE_RATE, SAMPLE_RATE_48000,
                        outputCount, bufferLength);
            }
            this.queuedProcessor = asyncQueueCallbackFactory.createAsyncQueueCallback(
                    adapterCallback, QUEUE_SIZE, audioConfiguration.getBufferLength(),
                    inputCount, outputCount);
        } else {
            this.adapterCallback = null;

            // The processor callback runs directly behind the async queue.
            this.queuedProcessor = asyncQueueCallbackFactory.createAsyncQueueCallback(
                    audioProcessorCallback, QUEUE_SIZE, audioConfiguration.getBufferLength(),
                    this.inputCount.get(), this.outputCount.get());
        }

        audioDeviceManager.addAudioCallback(queuedProcessor);
    }

    /**
     * Start running the specified audio processor.
     *
     * If the device is not already running, then it will be started when calling
     * this method; this fails if the device does not match the stored configuration.
     */
    public void startProcessor(AudioProcessor audioProcessor) {
        // The device is started before the latencies are read, because the queue whose latencies
        // are added is created when the device opens. The latencies reach the processor before it
        // is added and can run.
        startAudioDevice();
        updateLatencies(audioProcessor);
        audioProcessorCallback.addAudioProcessor(audioProcessor);
    }

    /**
     * Stop running the specified audio processor. If the processor is the
     * last processor, then stop the audio device.
     */
    public void stopProcessor(AudioProcessor audioProcessor) {
        // The callback is null before the first start and after a stop, so removing a processor
        // then does nothing.
        if (audioProcessorCallback == null) {
            return;
        }
        audioProcessorCallback.removeAudioProcessor(audioProcessor);
        // Removing the last processor stops the device; the next startProcessor opens it again.
        if (audioProcessorCallback.getProcessorCount() == 0) {
            stopAudioDevice();
        }
    }

    /**
     * This forwards to AudioProcessorCallback:overrideAudioProcessors()
     * which lets a specific AudioProcessor run in place of the
     * currently configured processors.
     */
    public void overrideAudioProcessors(AudioProcessor overrideProcessor) {
        // The device must already be started: this reads the queue latencies and uses the
        // processor callback, and both exist only between a start and a stop.
        updateLatencies(overrideProcessor);
        audioProcessorCallback.overrideAudioProcessors(overrideProcessor);
    }

    /**
     * This forwards to AudioProcessorCallback:restoreAudioProcessors()
     * which restores execution of the configured processors.
     */
    public void restoreAudioProcessors() {
        if (audioProcessorCallback == null) {
            return;
        }
        audioProcessorCallback.restoreAudioProcessors();
    }

    /**
     * Stop the device.
     */
    public void stop() {
        stopAudioDevice();
    }

    public String getInputDevice() {
        return inputDevice.get().toStdString();
    }

    public String getOutputDevice() {
        return outputDevice.get().toStdString();
    }

    public void close() {
        // Closing twice does nothing. After a close, initialize must run again before any method
        // that uses the manager.
        if (audioDeviceManager != null) {
            audioDeviceManager.close();
            audioDeviceManager = null;
        }
    }

    /**
     * Passes the input and output latencies of the audio device plus the queue processor
     * latencies to the given audio processor.
     */
    private void updateLatencies(AudioProcessor audioProcessor) {
        // Get the JUCE audio device of the audio device manager.
        JuceAudioDevices.AudioIODevice nativeAudioDevice = audioDeviceManager.getCurrentAudioDevice();

        // Latencies are in samples. For example, a device input latency of 256 plus an inbound
        // queue latency of 512 gives the processor 768.
        int inputLatency = nativeAudioDevice.getInputLatencyInSamples() + queuedProcessor.getInboundLatency();
        int outputLatency = nativeAudioDevice.getOutputLatencyInSamples() + queuedProcessor.getOutboundLatency();
        audioProcessor.updateLatencies(inputLatency, outputLatency);
    }

    private void startAudioDevice() {
        // getAndSet lets only the caller that flips the flag open the device, so repeated starts
        // add no second callback. A failed open clears the flag again; otherwise later starts
        // would see a running device with no queue or processor callback.
        if (!running.getAndSet(true)) {
            try {
                openCurrentDevice();
            } catch (RuntimeException e) {
                running.set(false);
                throw e;
            }
        }
    }

    private void stopAudioDevice() {
        // Only the call that clears the flag tears down, so stop() and a stop requested by the
        // processor callback can both run without removing the queue twice. The fields are nulled
        // so the next start builds a fresh callback chain.
        if (running.getAndSet(false)) {

            int underflowCount = queuedProcessor.getUnderflowCount();
            int callCount = queuedProcessor.getCallCount();
            log.info("Closing queue processor with callCount={} and underflowCount={}",
                    callCount, underflowCount);

            audioDeviceManager.removeAudioCallback(queuedProcessor);

            audioProcessorCallback = null;
            adapterCallback = null;
            queuedProcessor = null;
        }
    }
}
