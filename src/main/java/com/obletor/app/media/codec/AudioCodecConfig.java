/*
 * An immutable bundle of input and output audio parameters, filled only through Builder; any
 * setter left uncalled leaves its field at zero. AudioDecoder applies the input fields to its
 * codec context and passes the output fields to its resampler. AudioEncoder applies the output
 * fields to its codec context and passes both sides to its resampler.
 */
package com.obletor.app.media.codec;

import org.bytedeco.javacpp.avutil;

public class AudioCodecConfig {
    /**
     * The decoder looks this id up with findDecoder and the encoder with findEncoder, so one
     * config type serves both directions.
     */
    private final int codecId;
    
    private final int inputSampleRate;
    private final int inputFormat;
    /**
     * Set on the decoder context next to inputChannelLayout, and given on its own to the encoder's
     * resampler, so it should match the channel count of that layout.
     */
    private final int inputChannels;
    private final long inputChannelLayout;

    private final int outputSampleRate;
    private final int outputFormat;
    private final long outputChannelLayout;
    /**
     * The encoder context takes its channel count from outputChannelLayout, while the resampler
     * uses this value, so both should describe the same number of channels.
     */
    private final int outputChannels;
    /**
     * Only the encoder reads this, and it goes straight to the context's bit_rate.
     */
    private final int outputBitRate;
    
    private final avutil.AVDictionary options;
    
    private final int outputFrameSize;

    /**
     * Copies every builder field by value, so later builder calls do not change this config.
     * Options, however, is the same dictionary object the builder holds.
     */
    public AudioCodecConfig(Builder builder) {
        this.codecId = builder.codecId;
        this.inputSampleRate = builder.inputSampleRate;
        this.inputFormat = builder.inputFormat;
        this.inputChannelLayout = builder.inputChannelLayout;
        this.inputChannels = builder.inputChannels;
        this.outputSampleRate = builder.outputSampleRate;
        this.outputFormat = builder.outputFormat;
        this.outputChannelLayout = builder.outputChannelLayout;
        this.outputBitRate = builder.outputBitRate;
        this.outputChannels = builder.outputChannels;
        this.outputFrameSize = builder.outputFrameSize;
        this.options = builder.options;
    }
    
    public static Builder builder() {
        return new Builder();
    }

    public int getCodecId() {
        return codecId;
    }

    public int getInputSampleRate() {
        return inputSampleRate;
    }

    public int getInputSampleFormat() {
        return inputFormat;
    }

    public long getInputChannelLayout() {
        return inputChannelLayout;
    }

    public int getInputChannels() {
        return inputChannels;
    }

    public int getOutputSampleRate() {
        return outputSampleRate;
    }

    public int getOutputSampleFormat() {
        return outputFormat;
    }

    public long getOutputChannelLayout() {
        return outputChannelLayout;
    }

    public int getOutputBitRate() {
        return outputBitRate;
    }

    public int getOutputChannels() {
        return outputChannels;
    }

    public int getOutputFrameSize() {
        return outputFrameSize;
    }

    public avutil.AVDictionary getOptions() {
        return options;
    }

    public static class Builder {
        private int codecId;
        private int inputSampleRate;
        private int inputFormat;
        private long inputChannelLayout;
        private int outputSampleRate;
        private int outputFormat;
        private long outputChannelLayout;
        private int outputBitRate;
        private int outputChannels;
        private int outputFrameSize;
        /**
         * Each builder starts with its own freshly allocated dictionary, and every config built
         * from it shares that object unless options is called.
         */
        private avutil.AVDictionary options = new avutil.AVDictionary();
        private int inputChannels;

        public Builder() {
        }
        
        /**
         * Can be called more than once; each call snapshots the builder's current values into a
         * new config.
         */
        public AudioCodecConfig build() {
            return new AudioCodecConfig(this);
        }
        
        /**
         * Every setter stores its argument unchecked and returns this builder, so calls chain in
         * any order and a later call overwrites an earlier one.
         */
        public Builder outputSampleRate(int outputSampleRate) {
            this.outputSampleRate = outputSampleRate;
            return this;
        }

        public Builder outputSampleFormat(int outputFormat) {
            this.outputFormat = outputFormat;
            return this;
        }

        public Builder outputChannelLayout(long outputChannelLayout) {
            this.outputChannelLayout = outputChannelLayout;
            return this;
        }

        public Builder outputBitRate(int outputBitRate) {
            this.outputBitRate = outputBitRate;
            return this;
        }

        public Builder inputChannelLayout(long inputChannelLayout) {
            this.inputChannelLayout = inputChannelLayout;
            return this;
        }

        public Builder inputSampleFormat(int inputSampleFormat) {
            this.inputFormat = inputSampleFormat;
            return this;
        }

        public Builder inputSampleRate(int inputSampleRate) {
            this.inputSampleRate = inputSampleRate;
            return this;
        }

        public Builder outputChannels(int outputChannels) {
            this.outputChannels = outputChannels;
            return this;
        }

        public Builder outputFrameSize(int outputFrameSize) {
            this.outputFrameSize = outputFrameSize;
            return this;
        }

        public Builder options(avutil.AVDictionary options) {
            this.options = options;
            return this;
        }

        public Builder codecId(int codecId) {
            this.codecId = codecId;
            return this;
        }

        public Builder inputChannels(int channels) {
            this.inputChannels = channels;
            return this;
        }
    }
}
