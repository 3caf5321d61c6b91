/*
 * Turns libavutil's raw results into checked values: each wrapper forwards to AvUtilStatic, and
 * most throw the exception built by AvError when native code returns a negative count or a null
 * object. Frames, image arrays, resampler options, audio FIFOs, sample buffers and plain memory
 * all pass through here. Methods with no error range, such as freeFrame, makeQ and rescaleQ, pass
 * results through unchecked.
 */
package com.obletor.app.media.libav;

import com.google.inject.Inject;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.swresample;

public class AvUtilLib extends AvLibBase {

    private final AvUtilStatic avUtilStatic;

    @Inject
    public AvUtilLib(AvUtilStatic avUtilStatic) {
        this.avUtilStatic = avUtilStatic;
    }

    public avutil.AVFrame allocateFrame() {
        avutil.AVFrame frame = avUtilStatic.allocateFrame();
        // A Java null and a wrapper of address zero are both treated as allocation failure.
        if (frame == null || frame.isNull()) {
            throw AvError.createAvException("Failed to allocate frame. Result is null");
        }
        return frame;
    }

    public BytePointer getPixelFormatName(int pixelFormat) {
        // No check here, so an unknown format comes back exactly as the binding reports it.
        return avUtilStatic.avGetPixFmtName(pixelFormat);
    }

    public void freeFrame(avutil.AVFrame avFrame) {
        // Releases the frame itself, unlike frameUnref, which keeps the frame for reuse.
        avUtilStatic.avFrameFree(avFrame);
    }

    public int getFrameBuffer(avutil.AVFrame frame, int align) {
        // The frame's format and size (width and height, or sample count for audio) must be set
        // before this call; an align of 0 lets FFmpeg choose the alignment.
        int result = avUtilStatic.avGetFrameBuffer(frame, align);
        if (result < 0) {
            throw AvError.createAvException("Failed to get frame buffer. Result = %d", result);
        }
        return result;
    }

    public avutil.AVRational makeQ(int numerator, int denominator) {
        // The fraction is stored as given, not reduced, so makeQ(2, 50) stays 2/50.
        return avUtilStatic.avMakeQ(numerator, denominator);
    }

    public int fillImageArrays(PointerPointer<BytePointer> dstData,
                               IntPointer dstLineSize,
                               BytePointer src,
                               int pixFormat,
                               int width,
                               int height,
                               int align) {

        // On success the result is the size in bytes that src must hold; dstData and dstLineSize
        // are pointed into src rather than given new memory.
        int bytesProcessed = avUtilStatic.avImageFillArrays(dstData, dstLineSize, src, pixFormat, width, height, align);
        if (bytesProcessed < 0) {
            throw AvError.createAvException("Failed to fill image arrays. Result = %d", bytesProcessed);
        }
        return bytesProcessed;
    }

    /**
     * Gets the size in bytes required for an image.
     * @param pixelFormat the pixel format of the image.
     * @param width the width
     * @param height the height
     * @param align the line size alignment
     * @return the size in bytes required for the image
     */
    public int getImageBufferSize(int pixelFormat, int width, int height, int align) {
        // For example, a 640 by 480 image of three bytes per pixel with align 1 needs 640 * 3 *
        // 480 = 921600 bytes; a larger align can pad each row.
        int bufferSize = avUtilStatic.avGetImageBufferSize(pixelFormat, width, height, align);
        if (bufferSize < 0) {
            throw AvError.createAvException("Failed to get image buffer size. Result = %d", bufferSize);
        }
        return bufferSize;
    }

    public void setLogLevel(int logLevel) {
        avUtilStatic.avSetLogLevel(logLevel);
    }

    public void setSwrContextOption(swresample.SwrContext swrContext, String name, int value, int flags) {
        // The int widens to the long that av_opt_set_int takes; Java picks this overload for an
        // int argument and the double one for a double, so a literal like 1.0 lands in
        // av_opt_set_double.
        int result = avUtilStatic.avOptSetInt(swrContext, name, value, flags);
        if (result < 0) {
            throw AvError.createAvException("Failed to set option on SwrContext. Result = %d", result);
        }
    }

    public void setSwrContextOption(swresample.SwrContext swrContext, String name, double value, int flags) {
        int result = avUtilStatic.avOptSetDouble(swrContext, name, value, flags);
        if (result < 0) {
            throw AvError.createAvException("Failed to set option on SwrContext. Result = %d", result);
        }
    }

    public void setSwrSampleFormat(swresample.SwrContext swrContext, String name, int value, int flags) {
        int result = avUtilStatic.avOptSetSampleFmt(swrContext, name, value, flags);
        if (result < 0) {
            throw AvError.createAvException("Failed to set sample format on SwrContext. Result = %d", result);
        }
    }

    public avutil.AVAudioFifo allocateAudioFifo(int sampleFmt, int channels, int nbSamples) {
        // Failure is detected as a Java null result; nbSamples sets the starting capacity in
        // samples per channel.
        avutil.AVAudioFifo audioFifo = avUtilStatic.avAudioFifoAlloc(sampleFmt, channels, nbSamples);
        if (audioFifo == null) {
            throw AvError.createAvException("Failed to allocate audio fifo. Result = null");
        }
        return audioFifo;
    }

    public int getAudioFifoSize(avutil.AVAudioFifo audioFifo) {
        int availableSamples = avUtilStatic.avAudioFifoSize(audioFifo);
        if (availableSamples < 0) {
            throw AvError.createAvException("Failed to get audio fifo size. Result = %d", availableSamples);
        }
        return availableSamples;
    }

    public int readAudioFifo(avutil.AVAudioFifo audioFifo, PointerPointer<?> audioBuffer, int size) {
        // The count read can be smaller than size when the FIFO holds fewer samples, so callers
        // must use the returned value.
        int samplesRead = avUtilStatic.avAudioFifoRead(audioFifo, audioBuffer, size);
        if (samplesRead < 0) {
            throw AvError.createAvException("Failed to read audio fifo. Result = %d", samplesRead);
        }
        return samplesRead;
    }

    public int writeAudioFifo(avutil.AVAudioFifo audioFifo, PointerPointer<?> audioBuffer, int size) {
        int samplesWritten = avUtilStatic.avAudioFifoWrite(audioFifo, audioBuffer, size);
        if (samplesWritten < 0) {
            throw AvError.createAvException("Failed to write audio fifo. Result = %d", samplesWritten);
        }
        return samplesWritten;
    }

    public int reallocateAudioFifo(avutil.AVAudioFifo audioFifo, int size) {
        int result = avUtilStatic.avAudioFifoRealloc(audioFifo, size);
        if (result < 0) {
            throw AvError.createAvException("Failed to reallocate audio fifo. Result = %d", result);
        }
        return result;
    }

    public int allocateSamples(PointerPointer<?> audioData, IntPointer lineSize, int nbChannels, int nbSamples, int sampleFormat, int align) {
        // A non-negative result means audioData and lineSize now describe newly allocated sample
        // buffers.
        int result = avUtilStatic.avSampleAlloc(audioData, lineSize, nbChannels, nbSamples, sampleFormat, align);
        if (result < 0) {
            throw AvError.createAvException("Failed to allocate samples for audio buffer. Result = %d", result);
        }
        return result;
    }

    public long rescaleQ(long value, avutil.AVRational q1, avutil.AVRational q2) {
        // Computes value * q1 / q2 with rounding and without overflowing the intermediate product:
        // 90000 ticks at 1/90000 become 1000 at 1/1000.
        return avUtilStatic.avRescaleQ(value, q1, q2);
    }

    public int getChannelLayoutNumberOfChannels(long channelLayout) {
        // The count is the number of bits set in the layout mask, so a layout with two channel
        // bits yields 2.
        int result = avUtilStatic.avGetChannelLayoutNbChannels(channelLayout);
        if (result < 0) {
            throw AvError.createAvException("Failed to get number of channels for channelLayout=%d. Result = %d", channelLayout, result);
        }
        return result;
    }

    public Pointer avAllocateMemory(long size) {
        Pointer memoryPointer = avUtilStatic.avAllocateMemory(size);
        // JavaCppUtil.isNull covers both a Java null and a zero native address.
        if (JavaCppUtil.isNull(memoryPointer)) {
            throw AvError.createAvException("av_malloc failed.  Result is null");
        }
        return memoryPointer;
    }

    public void frameUnref(avutil.AVFrame frame) {
        // Drops the frame's buffer references and resets its fields, so the same AVFrame can be
        // refilled without another allocation.
        avUtilStatic.avFrameUnref(frame);
    }
}
