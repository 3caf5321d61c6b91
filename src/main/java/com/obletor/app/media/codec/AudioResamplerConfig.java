/*
 * An immutable set of parameters for one AudioResampler, filled only through Builder; any setter
 * left uncalled leaves its field at zero. AudioDecoder fills the input side from its opened codec
 * context and AudioEncoder fills it from AudioCodecConfig; both take the output side from
 * AudioCodecConfig. The input side gives only a channel count, while the output side carries both
 * a count and a layout.
 */
package com.obletor.app.media.codec;

public class AudioResamplerConfig {
    private final int inputSampleRate;
    /**
     * A libav sample format code, used for swresample's in_sample_fmt and for the FIFO and scratch
     * buffer the resampler allocates.
     */
    private final int inputSampleFormat;
    private final int inputChannels;
    
    private final int outputSampleRate;
    private final int outputSampleFormat;
    private final int outputChannels;
    /**
     * The resampler sets this only on its output frame; swresample itself is configured from
     * outputChannels.
     */
    private final long outputChannelLayout;
    /**
     * The number of samples per output frame and per FIFO read. It also sizes the resampler's
     * scratch buffer and is passed to the timestamp translator.
     */
    private final int outputFrameSize;

    /**
     * Copies each builder field, so later builder calls leave this config unchanged.
     */
    public AudioResamplerConfig(Builder builder) {
        this.inputSampleRate = builder.inputSampleRate;
        this.inputSampleFormat = builder.inputSampleFormat;
        this.inputChannels = builder.inputChannels;
        this.outputSampleRate = builder.outputSampleRate;
        this.outputSampleFormat = builder.outputSampleFormat;
        this.outputChannels = builder.outputChannels;
        this.outputChannelLayout = builder.outputChannelLayout;
        this.outputFrameSize = builder.outputFrameSize;
    }

    public int getInputSampleRate() {
        return inputSampleRate;
    }

    public int getInputSampleFormat() {
        return inputSampleFormat;
    }

    public int getInputChannels() {
        return inputChannels;
    }

    public int getOutputSampleRate() {
        return outputSampleRate;
    }

    public int getOutputSampleFormat() {
        return outputSampleFormat;
    }

    public int getOutputChannels() {
        return outputChannels;
    }

    public long getOutputChannelLayout() {
        return outputChannelLayout;
    }
    
    public int getOutputFrameSize() {
        return this.outputFrameSize;
    }
    
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int inputSampleRate;
        private int inputSampleFormat;
        private int inputChannels;
        private int outputSampleRate;
        private int outputSampleFormat;
        private int outputChannels;
        private long outputChannelLayout;
        private int outputFrameSize;

        public Builder() {
        }
    
        /**
         * Each setter stores its argument unchecked and returns the builder so calls chain; a
         * repeated call keeps the last value.
         */
        public Builder inputSampleRate(int inputSampleRate) {
            this.inputSampleRate = inputSampleRate;
            return this;
        }

        public Builder inputSampleFormat(int sampleFormat) {
            this.inputSampleFormat = sampleFormat;
            return this;
        }

        public Builder inputChannels(int inputChannels) {
            this.inputChannels = inputChannels;
            return this;
        }

        public Builder outputSampleRate(int outputSampleRate) {
            this.outputSampleRate = outputSampleRate;
            return this;
        }

        public Builder outputSampleFormat(int outputSampleFormat) {
            this.outputSampleFormat = outputSampleFormat;
            return this;
        }

        public Builder outputChannels(int outputChannels) {
            this.outputChannels = outputChannels;
            return this;
        }

        public Builder outputChannelLayout(long outputChannelLayout) {
            this.outputChannelLayout = outputChannelLayout;
            return this;
        }

        public Builder outputFrameSize(int outputFrameSize) {
            this.outputFrameSize = outputFrameSize;
            return this;
        }

        public AudioResamplerConfig build() {
            return new AudioResamplerConfig(this);
        }
    }
}
