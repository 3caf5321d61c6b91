/*
 * Stand-in for the maker's native PortAudio binding PortAudioNative, which is not available.
 *
 * Only for compiling: the PortAudio driver of the program is never bound, so nothing here is called.
 * The members have no native library behind them and fail with UnsatisfiedLinkError if called.
 */
package com.audiozirrus.javacpp.media.primary;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;

public class PortAudioNative {

    public native int Pa_Initialize();

    public native int Pa_Terminate();

    public native int Pa_GetHostApiCount();

    public native PaHostApiInfo Pa_GetHostApiInfo(int hostApi);

    public native int Pa_GetDeviceCount();

    public native PaDeviceInfo Pa_GetDeviceInfo(int device);

    public native int Pa_IsFormatSupported(PaStreamParameters inputParameters, PaStreamParameters outputParameters,
                                           double sampleRate);

    public native PaHostErrorInfo Pa_GetLastHostErrorInfo();

    public native int Pa_OpenStream(PointerPointer stream, PaStreamParameters inputParameters,
                                    PaStreamParameters outputParameters, double sampleRate, long framesPerBuffer,
                                    long streamFlags, PaStreamCallback streamCallback, Pointer userData);

    public native int Pa_StartStream(Pointer stream);

    public native int Pa_StopStream(Pointer stream);

    public native int Pa_CloseStream(Pointer stream);

    public native PaStreamInfo Pa_GetStreamInfo(Pointer stream);

    public static class PaHostApiInfo extends Pointer {
        public native String name();
    }

    public static class PaDeviceInfo extends Pointer {
        public native String name();

        public native int hostApi();

        public native int maxInputChannels();

        public native int maxOutputChannels();

        public native double defaultLowInputLatency();

        public native double defaultLowOutputLatency();

        public native double defaultHighInputLatency();

        public native double defaultHighOutputLatency();
    }

    public static class PaHostErrorInfo extends Pointer {
        public native int hostApiType();

        public native long errorCode();

        public native String errorText();
    }

    public static class PaStreamParameters extends Pointer {
        public native PaStreamParameters device(int device);

        public native PaStreamParameters channelCount(int channelCount);

        public native PaStreamParameters sampleFormat(long sampleFormat);

        public native PaStreamParameters suggestedLatency(double suggestedLatency);

        public native PaStreamParameters hostApiSpecificStreamInfo(Pointer hostApiSpecificStreamInfo);
    }

    public static class PaStreamInfo extends Pointer {
        public native double sampleRate();

        public native double inputLatency();

        public native double outputLatency();
    }

    /**
     * PortAudio's C struct of this name carries the input ADC, current and output DAC times; this
     * stub declares none of them.
     */
    public static class PaStreamCallbackTimeInfo extends Pointer {
    }

    /**
     * PortAudio's stream callback is a function pointer type, but this stub is a plain Pointer
     * with no call method.
     */
    public static class PaStreamCallback extends Pointer {
    }
}
