/*
 * Wraps libavformat calls behind an AvFormatStatic proxy and turns failure codes into unchecked
 * AvExceptions, so most methods either return a usable result or throw. Reading follows libav's
 * order: allocate a context, find an input format, open the input, read stream info, pick the best
 * stream, read frames in a loop, then close the input. Writing allocates an output context, adds
 * streams, may attach a custom AVIOContext, then initializes output. readFrame and dumpFormat pass
 * results through without checks, so callers must inspect them.
 */
package com.obletor.app.media.libav;

import com.google.inject.Inject;

import java.nio.ByteBuffer;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.avcodec.AVCodec;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avformat.AVFormatContext;
import org.bytedeco.javacpp.avformat.AVIOContext;
import org.bytedeco.javacpp.avformat.AVInputFormat;
import org.bytedeco.javacpp.avformat.AVOutputFormat;
import org.bytedeco.javacpp.avformat.AVStream;
import org.bytedeco.javacpp.avformat.Read_packet_Pointer_ByteBuffer_int;
import org.bytedeco.javacpp.avformat.Seek_Pointer_long_int;
import org.bytedeco.javacpp.avformat.Write_packet_Pointer_ByteBuffer_int;
import org.bytedeco.javacpp.avutil.AVDictionary;

public class AvFormatLib extends AvLibBase {

    private final AvFormatStatic avFormatStatic;

    @Inject
    public AvFormatLib(AvFormatStatic avFormatStatic) {
        this.avFormatStatic = avFormatStatic;
    }

    /**
     * Creates its own proxy when no injector supplies one.
     */
    public AvFormatLib() {
        this.avFormatStatic = new AvFormatStatic();
    }
    
    /** Find AVInputFormat based on the short name of the input format. */
    public AVInputFormat findInputFormat(String inputShortName) {
        AVInputFormat result = avFormatStatic.findInputFormat(inputShortName);
        // Both a Java null and a JavaCPP pointer wrapping a null address count as not found, e.g.
        // an unregistered short name such as a device toolset before registerAll.
        if (result != null && !result.isNull()) {
           return result; 
        }
        throw AvError.createAvException("Failed to find input format '%s'", inputShortName);
    }

    /** Allocates an AVFormatContext. */
    public AVFormatContext allocateContext() {
        AVFormatContext formatContext = avFormatStatic.avformatAllocContext();
        
        if(formatContext == null || formatContext.isNull()) {
            throw AvError.createAvException("Failed to allocate format context. Result is null");
        }
        
        return formatContext;
    }

    /** Opens an input stream and reads the header. */
    public int openInput(AVFormatContext formatContext, String url, AVInputFormat inputFormat, AVDictionary options) {
        int result = avFormatStatic.avformatOpenInput(formatContext, url, inputFormat, options);
        // Only 0 counts as success here, unlike the negative-only checks elsewhere; any other code
        // throws with its libav error text.
        if (result != 0) {
            String errorMessage = JavaCppUtil.getErrorMessage(result);
            throw AvError.createAvException("Failed to open input %s. Result = (%d) %s", url, result, errorMessage);
        }

        // Always 0 when reached, since any other value has already thrown.
        return result;
    }

    /** Close an opened input AVFormatContext. Free it and all its contents and set to null. */
    public void closeInput(AVFormatContext formatContext) {
        avFormatStatic.avformatCloseInput(formatContext);
    }

    /** Prints the input names to the log. */
    public void dumpInputNames(AVFormatContext formatContext, AVInputFormat inputFormat) {
        // The return code of this open is never checked, so a failing open raises nothing; the
        // empty URL names no particular device.
        AVDictionary listDevicesOptions =
                AvDictionaryBuilder.builder().setOption("list_devices", "true").build();
        // Opening with "list_devices" makes the input format print its devices.
        avFormatStatic.avformatOpenInput(formatContext, "", inputFormat, listDevicesOptions);
    }

    /** Reads packets of a media file to get stream information. */
    public void findStreamInfo(AVFormatContext formatContext, AVDictionary options) {
        int result = avFormatStatic.avformatFindStreamInfo(formatContext, options);

        // Negative codes throw; zero or positive codes pass silently.
        if (result < 0) {
            throw AvError.createAvException("Failed to find stream info. Result = %d", result);
        }
    }

    /**
     * Finds the "best" stream in the file.
     * 
     * @return The stream index.
     */
    public int findBestStream(AVFormatContext formatContext, int mediaType, int wantedStreamIndex, int relatedStreamIndex,
            AVCodec avCodec, int flags) {

        int vStreamIndex = avFormatStatic.avformatFindBestStream(formatContext,
                mediaType, wantedStreamIndex, relatedStreamIndex, avCodec, flags);

        // A negative code, such as no stream of mediaType in the file, throws; otherwise the value
        // indexes the context's streams array.
        if (vStreamIndex < 0) {
            String errorMessage = JavaCppUtil.getErrorMessage(vStreamIndex);
            throw AvError.createAvException("Failed to find best stream. Result = (%d) %s", vStreamIndex, errorMessage);
        }

        return vStreamIndex;
    }

    /** Return the next frame of a stream. */
    public int readFrame(AVFormatContext formatContext, AVPacket packet) {
        // Unchecked: 0 means packet holds a frame, while a negative code means end of file or an
        // error, and the caller must stop reading.
        int result = avFormatStatic.avformatReadFrame(formatContext, packet);
        return result;
    }

    /** Prints detailed information about the input or output format. */
    public void dumpFormat(AVFormatContext formatContext, int index, String url, int is_output) {
        // is_output is 0 to describe an input context and 1 for an output context.
        avFormatStatic.avDumpFormat(formatContext, index, url, is_output);
    }

    /** Add a new stream to a media file. */
    public AVStream newStream(AVFormatContext outputStreamContext, AVCodec codec) {
        AVStream stream = avFormatStatic.avformatNewStream(outputStreamContext, codec);
        // Throws AvException directly; the message carries no code because only a pointer comes
        // back.
        if (JavaCppUtil.isNull(stream)) {
            throw new AvException("Failed to create new stream. Result was null");
        }
        return stream;
    }

    /** Allocate an AVFormatContext for an output format. */
    public void allocateOutputContext(AVFormatContext formatContext, AVOutputFormat outputFormat,
            String formatName, String url) {
        int result =
                avFormatStatic.avformatAllocOutputContext(formatContext, outputFormat, formatName, url);
        if (result < 0) {
            String errorMessage = JavaCppUtil.getErrorMessage(result);
            throw AvError.createAvException(
                    "Failed to allocated output context. Result = (%d) %s", result, errorMessage);
        }
    }

    /** Allocate and initialize an AVIOContext for buffered I/O. */
    public AVIOContext allocateAvioContext(ByteBuffer buffer, int bufferSize, int writeFlag,
            Pointer opaque, Read_packet_Pointer_ByteBuffer_int readPacket,
            Write_packet_Pointer_ByteBuffer_int writePacket, Seek_Pointer_long_int seek) {

        // writeFlag is 1 for a writable buffer and 0 for read-only; the callbacks let libav read,
        // write and seek through opaque instead of a file.
        AVIOContext avioContext =
                avFormatStatic.avioAllocContext(buffer, bufferSize, writeFlag, opaque, readPacket,
                        writePacket, seek);

        if (JavaCppUtil.isNull(avioContext)) {
            throw AvError.createAvException("Failed to allocation avio context. Result is null");
        }

        return avioContext;
    }

    /** Allocate priv_data and initialize it. */
    public int initOutputContext(AVFormatContext formatContext, AVDictionary options) {
        int result = avFormatStatic.avformatInitOutput(formatContext, options);
        // Non-negative codes are returned: libav uses 0 or 1 to say whether stream setup completes
        // here or at header writing.
        if (result < 0) {
            throw AvError.createAvException("Failed to initialize output format context. Result = %d",
                    result);
        }
        return result;
    }
}
