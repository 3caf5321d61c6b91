/*
 * Wraps the libswscale forwarders so that failures surface as exceptions from AvError instead of
 * null contexts or negative codes. A context is created with getSwsContext or refreshed with
 * getSwsCachedContext, then handed to scale for each frame.
 */
package com.obletor.app.media.libav;

import com.google.inject.Inject;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.DoublePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.swscale;

public class AvSwScaleLib extends AvLibBase {

    private final AvSwScaleStatic swScaleStatic;

    @Inject
    public AvSwScaleLib(AvSwScaleStatic swScaleStatic) {
        this.swScaleStatic = swScaleStatic;
    }

    public swscale.SwsContext getSwsContext(
            int srcWidth,
            int srcHeight,
            int srcFormat,
            int dstWidth,
            int dstHeight,
            int dstFormat,
            int flags,
            swscale.SwsFilter srcFilter,
            swscale.SwsFilter dstFilter,
            DoublePointer param) {
        swscale.SwsContext swsContext = swScaleStatic.swsGetContext(srcWidth, srcHeight, srcFormat, dstWidth, dstHeight, dstFormat, flags, srcFilter, dstFilter, param);
        // JavaCPP can return a wrapper whose native address is zero instead of a Java null, so
        // both forms count as failure.
        if (swsContext == null || swsContext.isNull()) {
            throw AvError.createAvException("Failed to get SWS context. Result is null");
        }

        return swsContext;
    }

    public swscale.SwsContext getSwsCachedContext(
            swscale.SwsContext context,
            int srcWidth,
            int srcHeight,
            int srcFormat,
            int dstWidth,
            int dstHeight,
            int dstFormat,
            int flags,
            swscale.SwsFilter srcFilter,
            swscale.SwsFilter dstFilter,
            DoublePointer param) {
        // libswscale returns the given context when all parameters still match it, and otherwise
        // frees it and builds a new one, so callers must keep the returned context and drop the
        // old reference.
        swscale.SwsContext swsContext = swScaleStatic.swsGetCachedContext(context, srcWidth, srcHeight, srcFormat, dstWidth, dstHeight, dstFormat, flags, srcFilter, dstFilter, param);
        if (swsContext == null || swsContext.isNull()) {
            throw AvError.createAvException("Failed to get cached SWS context. Result is null");
        }

        return swsContext;
    }

    public int scale(
            swscale.SwsContext swsContext,
            PointerPointer<BytePointer> srcSlice,
            IntPointer srcStride,
            int srcSliceY,
            int srcSliceH,
            PointerPointer<BytePointer> dst,
            IntPointer dstStride) {

        // A non-negative result is the height of the output slice; scaling a whole 720-row frame
        // in one call, with srcSliceY 0 and srcSliceH 720, yields 720 when the output is also 720
        // rows.
        int result = swScaleStatic.swsScale(swsContext, srcSlice, srcStride, srcSliceY, srcSliceH, dst, dstStride);
        if (result < 0) {
            throw AvError.createAvException("Failed to scale image. Result = %d", result);
        }
        return result;
    }
}
