/*
 * Stand-in for the maker's native binding PrimaryMediaNative, whose PrimaryMedia runs the PortAudio
 * stream callback. That library is not available.
 *
 * Only for compiling: the PortAudio driver of the program is never bound, so nothing here is called.
 * The members have no native library behind them and fail with UnsatisfiedLinkError if called.
 */
package com.audiozirrus.javacpp.media.primary;

import org.bytedeco.javacpp.Pointer;

public class PrimaryMediaNative {

    public static class PrimaryMedia extends Pointer {

        public native int initialize();

        public native int start();

        public native int stop();

        public native PortAudioNative.PaStreamCallback getCallback();
    }
}
