/*
 * Stand-in for the JUCE binding's JuceSampleRateAdapter, which converts between the program's
 * 44100 Hz and a device running at 48000 Hz. The maker's native JUCE library is not available.
 * The stand-in device in JuceAudioDevices runs at 44100 Hz only, so no adapter is ever needed.
 */
package com.obletor.javacpp.media.juce;

public class JuceSampleRateAdapter {

    public static class SampleRateAdapterFactory {

        public SampleRateAdapter createDuplexSampleRateAdapter(JuceAudioDevices.AudioIODeviceCallback target,
                                                               double sourceSampleRate, double deviceSampleRate,
                                                               int numInputChannels, int numOutputChannels,
                                                               int bufferLength) {
            throw new UnsupportedOperationException("The audio device runs at 44100 Hz only.");
        }

        public SampleRateAdapter createOutboundSampleRateAdapter(JuceAudioDevices.AudioIODeviceCallback target,
                                                                 double sourceSampleRate, double deviceSampleRate,
                                                                 int numOutputChannels, int bufferLength) {
            throw new UnsupportedOperationException("The audio device runs at 44100 Hz only.");
        }
    }

    public abstract static class SampleRateAdapter extends JuceAudioDevices.AudioIODeviceCallback {
    }
}
