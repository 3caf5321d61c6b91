package com.obletor.app.media.libav;

import com.google.inject.Singleton;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avcodec.AVCodec;
import org.bytedeco.javacpp.avcodec.AVCodecContext;
import org.bytedeco.javacpp.avcodec.AVCodecParameters;
import org.bytedeco.javacpp.avcodec.AVCodecParserContext;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil.AVDictionary;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.bytedeco.javacpp.avutil.AVRational;

/**
 * Proxy to the JavaCPP AvCodec API.
 */
@Singleton
class AvCodecStatic {

    /** Allocates an AVCodecContext and set its fields to default values. */
    AVCodecContext avcodecAllocContext3(AVCodec codec) {
        // Each method here forwards one static JavaCPP call and returns its result unchecked.
        // AvCodecLib does the checking.
        return avcodec.avcodec_alloc_context3(codec);
    }

    /** Copies the contents of the AVCodecParameters struct into the AVCodecContext struct. */
    int avcodecParametersToContext(AVCodecContext codecContext, AVCodecParameters parameters) {
        return avcodec.avcodec_parameters_to_context(codecContext, parameters);
    }

    /** Initializes the AVCodecContext to use the given AVCodec. */
    int avcodecOpen(AVCodecContext codecContext, AVCodec codec, AVDictionary options) {
        return avcodec.avcodec_open2(codecContext, codec, options);
    }

    /** Closes a given AVCodecContext and frees data. */
    int avcodecClose(AVCodecContext codecContext) {
        // Returns 0 or a negative AVERROR.
        return avcodec.avcodec_close(codecContext);
    }

    /** Allocates an AVPacket and sets its fields to default values. */
    AVPacket avPacketAlloc() {
        return avcodec.av_packet_alloc();
    }

    /** Supplies raw packet data as input to a decoder. */
    int avcodecSendPacket(AVCodecContext codecContext, AVPacket packet) {
        return avcodec.avcodec_send_packet(codecContext, packet);
    }

    /** Returns decoded output data from a decoder. */
    int avcodecReceiveFrame(AVCodecContext codecContext, AVFrame frame) {
        return avcodec.avcodec_receive_frame(codecContext, frame);
    }

    /** Returns an encoder if one was found, NULL otherwise. */
    AVCodec avcodecFindEncoder(int codecId) {
        // The result may be NULL, which is why AvCodecLib checks isNull.
        return avcodec.avcodec_find_encoder(codecId);
    }

    /**
     * Read encoded data from the encoder.
     * 
     * @return 0: success. AVERROR(EAGAIN): output is not available in the current state - user must
     *         try to send input. AVERROR_EOF: the encoder has been fully flushed, and there will be
     *         no more output packets. AVERROR(EINVAL): codec not opened, or it is a decoder. other
     *         negative values: legitimate encoding errors.
     */
    int avcodecReceivePacket(AVCodecContext codecContext, AVPacket packet) {
        // Every negative code is passed back unchanged. AvCodecLib filters EAGAIN and EOF from the
        // rest.
        return avcodec.avcodec_receive_packet(codecContext, packet);
    }

    /** Supply a raw video or audio frame to the encoder. */
    int avcodecSendFrame(AVCodecContext codecContext, AVFrame frame) {
        return avcodec.avcodec_send_frame(codecContext, frame);
    }

    /** Locate the appropriate decoder for the given id. */
    AVCodec avcodecFindDecoder(int codedId) {
        return avcodec.avcodec_find_decoder(codedId);
    }

    /** Initialize the parser for the given codec id. */
    AVCodecParserContext avcodecParserInit(int codecId) {
        // Returns NULL when no parser matches the id.
        return avcodec.av_parser_init(codecId);
    }

    /** Parses a context given the AVCodecParserContext. */
    int parseContext(AVCodecParserContext parserContext, AVCodecContext codecContext,
            BytePointer parsedBuffer, IntPointer parsedBufferSize, BytePointer inputBuffer,
            int bufSize, long pts, long dts, long pos) {
        // pos is taken as a long, so the int from AvCodecLib widens here. pts and dts pass through
        // as given.
        return avcodec.av_parser_parse2(parserContext, codecContext, parsedBuffer, parsedBufferSize,
                inputBuffer, bufSize, pts, dts, pos);
    }

    /** Free the codec context and everything associated with it. */
    void avcodecFreeContext(AVCodecContext codecContext) {
        avcodec.avcodec_free_context(codecContext);
    }

    /** Wipe the packet. */
    void avPacketUnref(AVPacket packet) {
        avcodec.av_packet_unref(packet);
    }

    /** Free the packet, if the packet is reference counted, it will be unreferenced first. */
    void avPacketFree(AVPacket packet) {
        avcodec.av_packet_free(packet);
    }

    /** Get the name of a codec. */
    BytePointer avcodecGetName(int id) {
        // The returned pointer refers to a string owned by libavcodec and must not be freed.
        return avcodec.avcodec_get_name(id);
    }
    
    /**
     * Allocated fields already in codecParameters are freed and replaced with copies from the
     * context. Returns a negative AVERROR on failure.
     */
    int avcodecParametersFromContext(AVCodecParameters codecParameters, AVCodecContext codecContext) {
        return avcodec.avcodec_parameters_from_context(codecParameters, codecContext);
    }
    
    void avPacketRescaleTs(AVPacket packet, AVRational srcTimebase, AVRational dstTimebase) {
        // Timestamps equal to AV_NOPTS_VALUE are not rescaled.
        avcodec.av_packet_rescale_ts(packet, srcTimebase, dstTimebase);
    }
}
