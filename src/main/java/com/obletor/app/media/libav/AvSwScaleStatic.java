/*
 * Holds one-line forwarders to libswscale's static functions, returning null contexts and negative
 * codes unchanged; AvSwScaleLib turns those into exceptions. The class keeps no state, so one
 * instance can serve every caller.
 */
package com.obletor.app.media.libav;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.DoublePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.swscale;

public class AvSwScaleStatic {

    swscale.SwsContext swsGetContext(int srcWidth, int srcHeight, int srcFormat, int dstWidth, int dstHeight, int dstFormat, int flags, swscale.SwsFilter srcFilter, swscale.SwsFilter dstFilter, DoublePointer param) {
        return swscale.sws_getContext(srcWidth, srcHeight, srcFormat, dstWidth, dstHeight, dstFormat, flags, srcFilter, dstFilter, param);
    }

    /**
     * Passing a null context here behaves like swsGetContext and allocates a fresh one.
     */
    swscale.SwsContext swsGetCachedContext(swscale.SwsContext context, int srcWidth, int srcHeight, int srcFormat, int dstWidth, int dstHeight, int dstFormat, int flags, swscale.SwsFilter srcFilter, swscale.SwsFilter dstFilter, DoublePointer param) {
        return swscale.sws_getCachedContext(context, srcWidth, srcHeight, srcFormat, dstWidth, dstHeight, dstFormat, flags, srcFilter, dstFilter, param);
    }

    /**
     * srcSliceY and srcSliceH select which rows of the source are converted in this call.
     */
    int swsScale(swscale.SwsContext swsContext, PointerPointer<BytePointer> srcSlice, IntPointer srcStride, int srcSliceY, int srcSliceH, PointerPointer<BytePointer> dst, IntPointer dstStride) {
        return swscale.sws_scale(swsContext, srcSlice, srcStride, srcSliceY, srcSliceH, dst, dstStride);
    }

}
