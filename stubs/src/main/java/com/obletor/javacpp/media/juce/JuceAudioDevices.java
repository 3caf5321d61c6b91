/*
 * Stand-in for the JUCE binding's JuceAudioDevices (juce::AudioDeviceManager, juce::AudioIODeviceType,
 * juce::AudioIODevice and juce::AudioIODeviceCallback). The maker's native JUCE library is not available.
 *
 * It offers one device type, named "ALSA", with one device of 2 inputs and 2 outputs at 44100 Hz with
 * 256-sample buffers. While the device is open and has callbacks, a thread of its own calls them in
 * real time, one buffer every 256/44100 s, with silent input, and discards their output.
 */
package com.obletor.javacpp.media.juce;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import lombok.extern.slf4j.Slf4j;

import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avutil;

public class JuceAudioDevices {

    private static final String DEVICE_TYPE_NAME = "ALSA";
    private static final String DEVICE_NAME = "Stand-in Audio Device";
    private static final List<String> INPUT_NAMES = List.of("Input 1", "Input 2");
    private static final List<String> OUTPUT_NAMES = List.of("Output 1", "Output 2");
    private static final double SAMPLE_RATE = 44100;
    private static final int BUFFER_SIZE = 256;

    public abstract static class AudioIODeviceCallback {

        public abstract void audioDeviceIOCallback(PointerPointer<FloatPointer> inputChannelData, int numInputChannels,
                                                   PointerPointer<FloatPointer> outputChannelData, int numOutputChannels,
                                                   int numSamples);

        public abstract void audioDeviceAboutToStart(AudioIODevice device);

        public abstract void audioDeviceStopped();

        public abstract void audioDeviceError(JuceCore.JuceString errorMessage);
    }

    public static class AudioIODeviceType {

        private AudioIODeviceType() {
        }

        public JuceCore.JuceString getTypeName() {
            return new JuceCore.JuceString(DEVICE_TYPE_NAME);
        }

        public List<String> getSortedDeviceNames(boolean wantInputNames) {
            return List.of(DEVICE_NAME);
        }
    }

    public static class AudioIODevice {

        private AudioIODevice() {
        }

        public JuceCore.JuceString getName() {
            return new JuceCore.JuceString(DEVICE_NAME);
        }

        public JuceCore.JuceString getTypeName() {
            return new JuceCore.JuceString(DEVICE_TYPE_NAME);
        }

        public JuceCore.IntArray getAvailableBufferSizes() {
            return new JuceCore.IntArray(List.of(BUFFER_SIZE));
        }

        public JuceCore.DoubleArray getAvailableSampleRates() {
            return new JuceCore.DoubleArray(List.of(SAMPLE_RATE));
        }

        public JuceCore.StringArray getInputChannelNames() {
            return new JuceCore.StringArray(INPUT_NAMES);
        }

        public JuceCore.StringArray getOutputChannelNames() {
            return new JuceCore.StringArray(OUTPUT_NAMES);
        }

        public int getInputLatencyInSamples() {
            return 0;
        }

        public int getOutputLatencyInSamples() {
            return 0;
        }
    }

    public static class AudioDeviceManagerFactory {

        public AudioDeviceManager createAudioDeviceManager() {
            return new AudioDeviceManager();
        }
    }

    @Slf4j
    public static class AudioDeviceManager {

        static {
            // JavaCPP 1.4.4 keeps its Pointer natives in the JNI libraries of its presets.
            Loader.load(avutil.class);
        }

        private final List<AudioIODeviceCallback> callbacks = new CopyOnWriteArrayList<>();
        private String currentDeviceType = "";
        private AudioDeviceSetup currentSetup = new AudioDeviceSetup();
        private AudioIODevice currentDevice;
        private DeviceThread deviceThread;

        private AudioDeviceManager() {
        }

        /**
         * Selects the device type and opens its device with the given channel counts; with no channels
         * needed, no device is opened.
         */
        public void initialiseWithDefaultDevicesOrThrow(int numInputChannelsNeeded, int numOutputChannelsNeeded) {
            AudioDeviceSetup setup = new AudioDeviceSetup();
            if (numInputChannelsNeeded > 0) {
                setup.inputDeviceName(new JuceCore.JuceString(DEVICE_NAME));
            }
            if (numOutputChannelsNeeded > 0) {
                setup.outputDeviceName(new JuceCore.JuceString(DEVICE_NAME));
            }
            initialiseOrThrow(numInputChannelsNeeded, numOutputChannelsNeeded, null, false, null, setup);
        }

        /**
         * Opens the devices named in the setup, closing the current one first. The device runs at its
         * only sample rate and buffer size whatever the setup asks for, as a JUCE device does.
         *
         * @throws JuceNativeException when the setup names an unknown device
         */
        public void initialiseOrThrow(int numInputChannelsNeeded, int numOutputChannelsNeeded, Pointer savedState,
                                      boolean selectDefaultDeviceOnFailure,
                                      JuceCore.JuceString preferredDefaultDeviceName,
                                      AudioDeviceSetup preferredSetupOptions) {
            // A null setup throws NullPointerException here, while JUCE accepts a null pointer and
            // uses default devices. savedState, selectDefaultDeviceOnFailure and
            // preferredDefaultDeviceName are ignored, while JUCE restores a given saved state and,
            // with the flag set, falls back to a default device when the named one fails to open.
            String inputName = preferredSetupOptions.inputDeviceName().toStdString();
            String outputName = preferredSetupOptions.outputDeviceName().toStdString();
            for (String deviceName : List.of(inputName, outputName)) {
                if (!deviceName.isEmpty() && !deviceName.equals(DEVICE_NAME)) {
                    throw new JuceNativeException("No such device: " + deviceName);
                }
            }
            closeAudioDevice();
            synchronized (this) {
                AudioDeviceSetup setup = preferredSetupOptions.copy();
                setup.sampleRate = SAMPLE_RATE;
                setup.bufferSize = BUFFER_SIZE;
                setup.inputChannels = activeChannels(inputName, numInputChannelsNeeded,
                        setup.useDefaultInputChannels, setup.inputChannels, INPUT_NAMES.size());
                setup.outputChannels = activeChannels(outputName, numOutputChannelsNeeded,
                        setup.useDefaultOutputChannels, setup.outputChannels, OUTPUT_NAMES.size());
                currentSetup = setup;
                currentDeviceType = DEVICE_TYPE_NAME;
                if (inputName.isEmpty() && outputName.isEmpty()) {
                    return;
                }
                currentDevice = new AudioIODevice();
                if (!callbacks.isEmpty()) {
                    callbacks.forEach(callback -> callback.audioDeviceAboutToStart(currentDevice));
                    startDeviceThread();
                }
            }
        }

        private static JuceCore.BigInteger activeChannels(String deviceName, int numChannelsNeeded,
                                                          boolean useDefaultChannels, JuceCore.BigInteger channels,
                                                          int available) {
            if (deviceName.isEmpty()) {
                return new JuceCore.BigInteger(0);
            }
            if (useDefaultChannels) {
                return new JuceCore.BigInteger((1L << Math.min(numChannelsNeeded, available)) - 1);
            }
            return new JuceCore.BigInteger(channels.bits() & ((1L << available) - 1));
        }

        public JuceAudio.AudioIODeviceTypeArray getAvailableDeviceTypes() {
            return new JuceAudio.AudioIODeviceTypeArray(List.of(new AudioIODeviceType()));
        }

        public synchronized JuceCore.JuceString getCurrentAudioDeviceType() {
            return new JuceCore.JuceString(currentDeviceType);
        }

        public synchronized void setCurrentAudioDeviceType(JuceCore.JuceString type, boolean treatAsChosenDevice) {
            // Records the type name only, opens no device and ignores treatAsChosenDevice, while
            // JUCE, on a change of type, closes the current device and opens the new type's
            // default devices.
            if (type.toStdString().equals(DEVICE_TYPE_NAME)) {
                currentDeviceType = DEVICE_TYPE_NAME;
            }
        }

        /**
         * Returns a copy of the current setup, which the caller may change and pass to initialiseOrThrow.
         */
        public synchronized AudioDeviceSetup getAudioDeviceSetup() {
            return currentSetup.copy();
        }

        public synchronized AudioIODevice getCurrentAudioDevice() {
            return currentDevice;
        }

        public void addAudioCallback(AudioIODeviceCallback callback) {
            synchronized (this) {
                if (currentDevice != null) {
                    callback.audioDeviceAboutToStart(currentDevice);
                }
                callbacks.add(callback);
                if (currentDevice != null && deviceThread == null) {
                    startDeviceThread();
                }
            }
        }

        /**
         * Removes the callback; once this returns it is not called again. The device thread is
         * stopped and joined when no callback is left.
         */
        public void removeAudioCallback(AudioIODeviceCallback callback) {
            boolean wasRunning;
            DeviceThread stoppedThread = null;
            synchronized (this) {
                wasRunning = callbacks.remove(callback) && currentDevice != null;
                if (callbacks.isEmpty()) {
                    stoppedThread = stopDeviceThread();
                }
            }
            join(stoppedThread);
            if (wasRunning) {
                callback.audioDeviceStopped();
            }
        }

        public void closeAudioDevice() {
            boolean wasOpen;
            DeviceThread stoppedThread;
            synchronized (this) {
                wasOpen = currentDevice != null;
                currentDevice = null;
                stoppedThread = stopDeviceThread();
            }
            join(stoppedThread);
            if (wasOpen) {
                callbacks.forEach(AudioIODeviceCallback::audioDeviceStopped);
            }
        }

        public void close() {
            closeAudioDevice();
            callbacks.clear();
        }

        private void startDeviceThread() {
            deviceThread = new DeviceThread(currentSetup);
            deviceThread.start();
        }

        private DeviceThread stopDeviceThread() {
            DeviceThread stoppedThread = deviceThread;
            deviceThread = null;
            if (stoppedThread != null) {
                stoppedThread.stopped = true;
                LockSupport.unpark(stoppedThread);
            }
            return stoppedThread;
        }

        private static void join(DeviceThread thread) {
            // A callback may stop the device from the device thread itself, which then just ends.
            if (thread == null || thread == Thread.currentThread()) {
                return;
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Calls the callbacks of the manager in real time, paced by the clock.
         */
        private final class DeviceThread extends Thread {
            private static final int MAX_LATE_PERIODS = 4;

            private final int numInputs;
            private final int numOutputs;
            private final int bufferSize;
            private final long periodNanos;
            private final float[] silence;
            private final FloatPointer[] inputChannels;
            private final FloatPointer[] outputChannels;
            private final PointerPointer<FloatPointer> inputChannelData;
            private final PointerPointer<FloatPointer> outputChannelData;
            private long failureCount;
            private volatile boolean stopped;

            DeviceThread(AudioDeviceSetup setup) {
                super("Juce Audio Device Thread");
                setDaemon(true);
                setPriority(MAX_PRIORITY);
                numInputs = setup.inputChannels.countNumberOfSetBits();
                numOutputs = setup.outputChannels.countNumberOfSetBits();
                bufferSize = setup.bufferSize;
                periodNanos = Math.round(bufferSize * 1e9 / setup.sampleRate);
                silence = new float[bufferSize];
                inputChannels = allocateChannels(numInputs);
                outputChannels = allocateChannels(numOutputs);
                inputChannelData = new PointerPointer<>(inputChannels);
                outputChannelData = new PointerPointer<>(outputChannels);
            }

            private FloatPointer[] allocateChannels(int count) {
                FloatPointer[] channels = new FloatPointer[count];
                for (int i = 0; i < count; i++) {
                    channels[i] = new FloatPointer(bufferSize);
                }
                return channels;
            }

            @Override
            public void run() {
                long deadline = System.nanoTime();
                while (!stopped) {
                    synchronized (AudioDeviceManager.this) {
                        if (stopped) {
                            break;
                        }
                        for (AudioIODeviceCallback callback : callbacks) {
                            processBuffer(callback);
                        }
                    }
                    deadline += periodNanos;
                    if (System.nanoTime() - deadline > MAX_LATE_PERIODS * periodNanos) {
                        deadline = System.nanoTime();
                    }
                    long waitNanos;
                    while (!stopped && (waitNanos = deadline - System.nanoTime()) > 0) {
                        LockSupport.parkNanos(this, waitNanos);
                    }
                }
            }

            private void processBuffer(AudioIODeviceCallback callback) {
                for (FloatPointer channel : inputChannels) {
                    channel.put(silence, 0, bufferSize);
                }
                for (FloatPointer channel : outputChannels) {
                    channel.put(silence, 0, bufferSize);
                }
                try {
                    callback.audioDeviceIOCallback(inputChannelData, numInputs, outputChannelData, numOutputs, bufferSize);
                } catch (RuntimeException e) {
                    if (failureCount++ % 1000 == 0) {
                        log.error("Audio callback failed ({} times)", failureCount, e);
                    }
                }
            }
        }

        public static class AudioDeviceSetup {
            private JuceCore.JuceString inputDeviceName = new JuceCore.JuceString("");
            private JuceCore.JuceString outputDeviceName = new JuceCore.JuceString("");
            private double sampleRate;
            private int bufferSize;
            private JuceCore.BigInteger inputChannels = new JuceCore.BigInteger(0);
            private JuceCore.BigInteger outputChannels = new JuceCore.BigInteger(0);
            private boolean useDefaultInputChannels = true;
            private boolean useDefaultOutputChannels = true;

            private AudioDeviceSetup copy() {
                AudioDeviceSetup copy = new AudioDeviceSetup();
                copy.inputDeviceName = inputDeviceName;
                copy.outputDeviceName = outputDeviceName;
                copy.sampleRate = sampleRate;
                copy.bufferSize = bufferSize;
                copy.inputChannels = inputChannels;
                copy.outputChannels = outputChannels;
                copy.useDefaultInputChannels = useDefaultInputChannels;
                copy.useDefaultOutputChannels = useDefaultOutputChannels;
                return copy;
            }

            public JuceCore.JuceString inputDeviceName() {
                return inputDeviceName;
            }

            public AudioDeviceSetup inputDeviceName(JuceCore.JuceString inputDeviceName) {
                this.inputDeviceName = inputDeviceName;
                return this;
            }

            public JuceCore.JuceString outputDeviceName() {
                return outputDeviceName;
            }

            public AudioDeviceSetup outputDeviceName(JuceCore.JuceString outputDeviceName) {
                this.outputDeviceName = outputDeviceName;
                return this;
            }

            public double sampleRate() {
                return sampleRate;
            }

            public AudioDeviceSetup sampleRate(double sampleRate) {
                this.sampleRate = sampleRate;
                return this;
            }

            public int bufferSize() {
                return bufferSize;
            }

            public AudioDeviceSetup bufferSize(int bufferSize) {
                this.bufferSize = bufferSize;
                return this;
            }

            public AudioDeviceSetup useDefaultInputChannels(boolean useDefaultInputChannels) {
                this.useDefaultInputChannels = useDefaultInputChannels;
                return this;
            }

            public AudioDeviceSetup useDefaultOutputChannels(boolean useDefaultOutputChannels) {
                this.useDefaultOutputChannels = useDefaultOutputChannels;
                return this;
            }

            public JuceCore.BigInteger inputChannels() {
                return inputChannels;
            }

            public JuceCore.BigInteger outputChannels() {
                return outputChannels;
            }
        }
    }
}
