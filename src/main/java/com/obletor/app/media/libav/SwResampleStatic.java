/*
 * Forwards three libswresample calls unchanged, returning null contexts and negative codes as they
 * come; SwResampleLib adds the checks that turn these into exceptions.
 */
package com.obletor.app.media.libav;

import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.swresample;

public class SwResampleStatic {

    public swresample.SwrContext swrAlloc() {
        return swresample.swr_alloc();
    }

    public int swrInit(swresample.SwrContext swrContext) {
        return swresample.swr_init(swrContext);
    }

    public int swrConvert(swresample.SwrContext swrContext, PointerPointer<?> out, int outCount, PointerPointer<?> in, int inCount) {
        return swresample.swr_convert(swrContext, out, outCount, in, inCount);
    }

}
