/*
 * Forwards each call straight to the matching avformat function of the JavaCPP FFmpeg binding and
 * returns its raw result, with no checking or translation. Guice keeps one shared instance, though
 * the class holds no fields. The static block loads the native library when the class is first
 * initialized, so native code is in place before any method runs. Integer results follow FFmpeg's
 * convention of negative error codes, which callers must test themselves.
 */
package com.obletor.app.media.libav;

import com.google.inject.Singleton;

import java.nio.ByteBuffer;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;

@Singleton
class AvFormatStatic {

    static {
        // Runs once at class initialization; without it the first native call could fail to link.
        Loader.load(avformat.class);
    }

    avformat.AVInputFormat findInputFormat(String shortName) {
        return avformat.av_find_input_format(shortName);
    }

    avformat.AVFormatContext avformatAllocContext() {
        return avformat.avformat_alloc_context();
    }

    /**
     * Returns 0 on success or a negative error code, and the context is filled in place; on
     * failure FFmpeg frees a context the caller allocated, so it must not be closed or reused
     * afterwards.
     */
    int avformatOpenInput(avformat.AVFormatContext formatContext, String url, avformat.AVInputFormat inputFormat, avutil.AVDictionary options) {
        return avformat.avformat_open_input(formatContext, url, inputFormat, options);
    }

    void avformatCloseInput(avformat.AVFormatContext formatContext) {
        avformat.avformat_close_input(formatContext);
    }

    int avformatFindStreamInfo(avformat.AVFormatContext formatContext, avutil.AVDictionary options) {
        return avformat.avformat_find_stream_info(formatContext, options);
    }

    /**
     * Returns a stream index on success, or a negative code when no stream of the requested type,
     * or no decoder for it, is found.
     */
    int avformatFindBestStream(avformat.AVFormatContext formatContext, int type, int wantedStreamIndex, int relatedStreamIndex, avcodec.AVCodec avCodec, int flags) {
        return avformat.av_find_best_stream(formatContext, type, wantedStreamIndex, relatedStreamIndex, avCodec, flags);
    }

    int avformatReadFrame(avformat.AVFormatContext formatContext, avcodec.AVPacket packet) {
        return avformat.av_read_frame(formatContext, packet);
    }

    void avDumpFormat(avformat.AVFormatContext formatContext, int index, String url, int is_output) {
        avformat.av_dump_format(formatContext, index, url, is_output);
    }

    avformat.AVStream avformatNewStream(avformat.AVFormatContext outputStreamContext, avcodec.AVCodec codec) {
        return avformat.avformat_new_stream(outputStreamContext, codec);
    }

    int avformatAllocOutputContext(avformat.AVFormatContext formatContext, avformat.AVOutputFormat outputFormat, String formatName, String url) {
        return avformat.avformat_alloc_output_context2(formatContext, outputFormat, formatName, url);
    }

    /**
     * A nonzero write_flag makes the context writable, and the callbacks move bytes between native
     * code and the opaque state through the given buffer.
     */
    avformat.AVIOContext avioAllocContext(ByteBuffer buffer, int buffer_size, int write_flag, Pointer opaque, avformat.Read_packet_Pointer_ByteBuffer_int read_packet, avformat.Write_packet_Pointer_ByteBuffer_int write_packet, avformat.Seek_Pointer_long_int seek) {
        return avformat.avio_alloc_context(buffer, buffer_size, write_flag, opaque, read_packet, write_packet, seek);
    }

    int avformatInitOutput(avformat.AVFormatContext outputFormatContext, avutil.AVDictionary options) {
        return avformat.avformat_init_output(outputFormatContext, options);
    }

}
