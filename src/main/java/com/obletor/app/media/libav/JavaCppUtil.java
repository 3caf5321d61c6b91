/*
 * Holds static null checks for JavaCPP pointers and turns an FFmpeg error code into its text,
 * using a 64-byte native buffer.
 */
package com.obletor.app.media.libav;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.avutil;

public interface JavaCppUtil {

    int AV_ERROR_MAX_STRING_SIZE = 64;

    static boolean notNull(Pointer pointer) {
        return !isNull(pointer);
    }

    static boolean isNull(Pointer pointer) {
        return pointer == null || pointer.isNull();
    }

    static String getErrorMessage(int errorNum) {
        BytePointer err = new BytePointer(AV_ERROR_MAX_STRING_SIZE);
        BytePointer errorBytes = avutil.av_make_error_string(err, AV_ERROR_MAX_STRING_SIZE, errorNum);
        // getString reads up to the first zero byte the library wrote into the buffer.
        return errorBytes.getString();
    }

}
