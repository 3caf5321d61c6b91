/*
 * Maps each method one-to-one onto a libavutil function of the JavaCPP binding and returns the
 * native result untouched: negative codes, null wrappers and zero addresses all reach the caller
 * as they are. The class holds no state and is package-private; AvUtilLib wraps it and adds the
 * error checks.
 */
package com.obletor.app.media.libav;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.swresample;

class AvUtilStatic {

    avutil.AVFrame allocateFrame() {
        return avutil.av_frame_alloc();
    }

    BytePointer avGetPixFmtName(int pixelFormat) {
        return avutil.av_get_pix_fmt_name(pixelFormat);
    }

    void avFrameFree(avutil.AVFrame frame) {
        // av_frame_free releases both the frame and any buffers it references.
        avutil.av_frame_free(frame);
    }

    int avGetFrameBuffer(avutil.AVFrame frame, int align) {
        return avutil.av_frame_get_buffer(frame, align);
    }

    avutil.AVRational avMakeQ(int numerator, int denominator) {
        return avutil.av_make_q(numerator, denominator);
    }

    int avImageFillArrays(PointerPointer<BytePointer> dstData, IntPointer dstLineSize, BytePointer src, int pixFmt, int width, int height, int align) {
        return avutil.av_image_fill_arrays(dstData, dstLineSize, src, pixFmt, width, height, align);
    }

    int avGetImageBufferSize(int pixelFormat, int width, int height, int align) {
        return avutil.av_image_get_buffer_size(pixelFormat, width, height, align);
    }

    void avSetLogLevel(int logLevel) {
        avutil.av_log_set_level(logLevel);
    }

    /**
     * Takes a long, so the int passed by AvUtilLib widens without loss; the SwrContext is accepted
     * because the av_opt functions work on any object carrying option metadata.
     */
    public int avOptSetInt(swresample.SwrContext swrContext, String name, long value, int flags) {
        return avutil.av_opt_set_int(swrContext, name, value, flags);
    }

    public int avOptSetDouble(swresample.SwrContext swrContext, String name, double value, int flags) {
        return avutil.av_opt_set_double(swrContext, name, value, flags);
    }

    public int avOptSetSampleFmt(swresample.SwrContext swrContext, String name, int value, int flags) {
        return avutil.av_opt_set_sample_fmt(swrContext, name, value, flags);
    }

    public avutil.AVAudioFifo avAudioFifoAlloc(int sampleFmt, int channels, int nbSamples) {
        // nbSamples is only the starting capacity; writes can grow the FIFO.
        return avutil.av_audio_fifo_alloc(sampleFmt, channels, nbSamples);
    }

    public int avAudioFifoSize(avutil.AVAudioFifo audioFifo) {
        return avutil.av_audio_fifo_size(audioFifo);
    }

    public int avAudioFifoRead(avutil.AVAudioFifo audioFifo, PointerPointer<?> dataBuffer, int size) {
        return avutil.av_audio_fifo_read(audioFifo, dataBuffer, size);
    }

    public int avAudioFifoRealloc(avutil.AVAudioFifo audioFifo, int size) {
        return avutil.av_audio_fifo_realloc(audioFifo, size);
    }

    public int avAudioFifoWrite(avutil.AVAudioFifo audioFifo, PointerPointer<?> dataBuffer, int size) {
        return avutil.av_audio_fifo_write(audioFifo, dataBuffer, size);
    }


    /**
     * Allocates one block for all channels and fills audioData and linesize to point into it.
     */
    public int avSampleAlloc(PointerPointer<?> audioData, IntPointer linesize, int nbChannels, int nbSamples, int sampleFormat, int align) {
        return avutil.av_samples_alloc(audioData, linesize, nbChannels, nbSamples, sampleFormat, align);
    }

    /**
     * Rounds to nearest: 1 at 1/3 rescaled to 1/10 gives 10/3, about 3.33, so 3.
     */
    public long avRescaleQ(long value, avutil.AVRational bq, avutil.AVRational cq) {
        return avutil.av_rescale_q(value, bq, cq);
    }

    public int avGetChannelLayoutNbChannels(long channelLayout) {
        return avutil.av_get_channel_layout_nb_channels(channelLayout);
    }

    public Pointer avAllocateMemory(long size) {
        // av_malloc returns memory aligned for SIMD use, or a null pointer when it cannot
        // allocate.
        return avutil.av_malloc(size);
    }

    public void avFrameUnref(avutil.AVFrame frame) {
        avutil.av_frame_unref(frame);
    }
}
