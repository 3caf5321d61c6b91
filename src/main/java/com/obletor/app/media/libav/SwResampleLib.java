/*
 * Checks libswresample results from SwResampleStatic and throws AvError's exception on a null
 * context or a negative code. A context comes from allocateSwr, gets its options through
 * AvUtilLib, then must pass initSwrContext before convertAudio can use it.
 */
package com.obletor.app.media.libav;

import com.google.inject.Inject;

import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.swresample;

public class SwResampleLib extends AvLibBase {

    private final SwResampleStatic swResampleStatic;

    @Inject
    public SwResampleLib(SwResampleStatic swResampleStatic) {
        this.swResampleStatic = swResampleStatic;
    }

    public swresample.SwrContext allocateSwr() {
        swresample.SwrContext swrContext = swResampleStatic.swrAlloc();
        if (swrContext == null) {
            throw AvError.createAvException("Failed to allocate SwrContext. Result = null");
        }
        return swrContext;
    }

    public int initSwrContext(swresample.SwrContext swrContext) {
        int result = swResampleStatic.swrInit(swrContext);
        if (result < 0) {
            throw AvError.createAvException("Failed to initialize SwrContext. Result = %d", result);
        }

        return result;
    }

    public int convertAudio(swresample.SwrContext swrContext, PointerPointer<?> outBuffer, int outCount, PointerPointer<?> inBuffer, int inCount) {
        // The result is the number of samples output per channel, at most outCount; an inBuffer of
        // null with inCount 0 flushes samples still held inside the resampler.
        int result = swResampleStatic.swrConvert(swrContext, outBuffer, outCount, inBuffer, inCount);
        if (result < 0) {
            throw AvError.createAvException("Failed to convert samples. Result = %d", result);
        }
        return result;
    }

}
