/*
 * Collects decoded audio frames in packed signed 32-bit sample format into a list of int arrays,
 * one array per frame, and joins them into one byte buffer when asked. accept copies each frame's
 * samples out of native memory straight away, so the frame can be reused afterwards. getByteBuffer
 * can be called at any time and covers every frame accepted so far.
 */
package com.obletor.app.media.util;

import static org.bytedeco.javacpp.avutil.AV_SAMPLE_FMT_S32;
import static org.bytedeco.javacpp.avutil.av_get_bytes_per_sample;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.bytedeco.javacpp.avutil.AVFrame;

public class S32AudioFramesCollector implements Consumer<AVFrame> {

    private final List<int[]> contents = new ArrayList<>();
    private final AtomicInteger contentLength = new AtomicInteger();

    public ByteBuffer getByteBuffer() {
        // Each stored int is one four-byte sample, hence the shift by two. The ints are written
        // through an int view, so the returned buffer keeps position zero and uses the default
        // big-endian order of ByteBuffer.allocate.
        ByteBuffer audioByteBuffer = ByteBuffer.allocate(contentLength.get() << 2);
        IntBuffer audio = audioByteBuffer.asIntBuffer();
        for (int[] frameData : contents) {
            audio.put(frameData);
        }
        return audioByteBuffer;
    }

    @Override
    public void accept(AVFrame frame) {

        if (frame.format() != AV_SAMPLE_FMT_S32) {
            throw new RuntimeException("Invalid frame format. Must be AV_SAMPLE_FMT_S32.");
        }

        int convertedSamples = frame.nb_samples();
        int bytesPerSample = av_get_bytes_per_sample(frame.format());
        int channels = frame.channels();
        int size = bytesPerSample * convertedSamples * channels;

        // Packed S32 interleaves all channels in the first data plane, so reading plane 0 up to
        // size covers the whole frame; for example 1024 samples, 2 channels and 4 bytes each give
        // 8192 bytes, which is 2048 ints.
        ByteBuffer byteBuffer = frame.extended_data(0).position(0).limit(size).asByteBuffer();
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        int length = intBuffer.remaining();
        int[] temp = new int[length];
        intBuffer.get(temp);
        contents.add(temp);
        contentLength.addAndGet(length);
    }
}
