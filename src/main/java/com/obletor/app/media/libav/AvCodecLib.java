package com.obletor.app.media.libav;

import com.google.inject.Inject;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.avcodec.AVCodec;
import org.bytedeco.javacpp.avcodec.AVCodecContext;
import org.bytedeco.javacpp.avcodec.AVCodecParameters;
import org.bytedeco.javacpp.avcodec.AVCodecParserContext;
import org.bytedeco.javacpp.avcodec.AVPacket;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.avutil.AVDictionary;
import org.bytedeco.javacpp.avutil.AVFrame;
import org.bytedeco.javacpp.avutil.AVRational;

/**
 * Forwards libavcodec calls through AvCodecStatic and turns failure results into AvException. Only
 * receiveFrame and receivePacket return negative codes instead of throwing, because EAGAIN and EOF
 * are normal states of the send/receive loop.
 */
public class AvCodecLib extends AvLibBase {

    private final AvCodecStatic avCodecStatic;

    @Inject
    public AvCodecLib(AvCodecStatic avCodecStatic) {
        this.avCodecStatic = avCodecStatic;
    }

    /**
     * Allocates an AVCodecContext and set its fields to default values. The resulting
     * struct can be deallocated by calling avcodec_free_context().
     * 
     * @param codec will be set as the AVCodecContext.codec, pass NULL to leave it unset.
     * @return An AVCodecContext filled with default values.
     * @throws AvException if the context could not be allocated.
     */
    public AVCodecContext allocateContext(AVCodec codec) {
        // A null codec is allowed and leaves AVCodecContext.codec unset, to be given later to
        // openCodec.
        AVCodecContext avCodecContext = avCodecStatic.avcodecAllocContext3(codec);

        // This covers both a Java null and a pointer object holding a zero address.
        if (avCodecContext == null || avCodecContext.isNull()) {
            throw AvError.createAvException("Failed to allocate context. Result is null");
        }

        return avCodecContext;
    }

    /**
     * Copy the contents of the AVCodecParameters struct into the AVCodecContext struct.
     * 
     * @param context The AVCodecContext to copy values to.
     * @param parameters The AVCodecParameters to copy values from.
     */
    public void addParametersToContext(AVCodecContext context, AVCodecParameters parameters) {
        int result = avCodecStatic.avcodecParametersToContext(context, parameters);
        // libavcodec reports failure as a negative AVERROR code. Zero or above counts as success.
        if (result < 0) {
            throw AvError.createAvException("Failed to add parameters to context. Result = %d", result);
        }
    }

    /**
     * Fill the parameters struct based on the values from the supplied codec context. Any allocated
     * fields in par are freed and replaced with duplicates of the corresponding fields in codec.
     * 
     * @param parameters The AVCodecParameters to populate with values from the codec context.
     * @param codecContext The AVCodecContext to copy values from.
     */
    public void addParametersFromContext(AVCodecParameters parameters, AVCodecContext codecContext) {
        int result = avCodecStatic.avcodecParametersFromContext(parameters, codecContext);
        if (result < 0) {
            throw AvError.createAvException("Failed to copy parameters from codec context. Result = %d", result);
        }
    }

    /**
     * Initialize the AVCodecContext to use the given AVCodec. Prior to using this function the
     * context has to be allocated with avcodec_alloc_context3().
     * 
     * @param codecContext The codec context.
     * @param codec The codec to open this context for. If a non-NULL codec has been previously
     *        passed to avcodec_alloc_context3() or for this context, then this parameter MUST be
     *        either NULL or equal to the previously passed codec.
     * @param options A dictionary filled with AVCodecContext and codec-private options. On return
     *        this object will be filled with options that were not found.
     */
    public void openCodec(AVCodecContext codecContext, AVCodec codec, AVDictionary options) {
        // Per the Javadoc, entries that were not consumed are left in the options dictionary on
        // return.
        int result = avCodecStatic.avcodecOpen(codecContext, codec, options);
        if (result < 0) {
            // The negative code is turned into readable text for the exception message.
            String resultMessage = JavaCppUtil.getErrorMessage(result);
            throw AvError.createAvException("Failed to open codec context. Result = %s (%d)", resultMessage,
                    result);
        }
    }

    /**
     * Allocate an AVPacket and set its fields to default values. The resulting struct must be
     * freed using av_packet_free().
     * 
     * @return An AVPacket filled with default values.
     * @throws AvException if the packet could not be allocated.
     */
    public AVPacket allocatePacket() {
        AVPacket packet = avCodecStatic.avPacketAlloc();

        if (packet == null || packet.isNull()) {
            throw AvError.createAvException("Failed to allocate packet. Result is null");
        }

        return packet;
    }

    /**
     * Supply raw packet data as input to a decoder. Internally, this call will copy relevant
     * AVCodecContext fields, which can influence decoding per-packet, and apply them when the
     * packet is actually decoded. (For example AVCodecContext.skip_frame, which might direct the
     * decoder to drop the frame contained by the packet sent with this function.)
     * 
     * @param codecContext The codec context.
     * @param packet The input AVPacket. Usually, this will be a single video frame, or several
     *        complete audio frames. Ownership of the packet remains with the caller, and the
     *        decoder will not write to the packet. The decoder may create a reference to the packet
     *        data (or copy it if the packet is not reference-counted). Unlike with older APIs, the
     *        packet is always fully consumed, and if it contains multiple frames (e.g. some audio
     *        codecs), will require you to call avcodec_receive_frame() multiple times afterwards
     *        before you can send a new packet. It can be NULL (or an AVPacket with data set to
     *        NULL and size set to 0); in this case, it is considered a flush packet, which signals
     *        the end of the stream. Sending the first flush packet will return success. Subsequent
     *        ones are unnecessary and will return AVERROR_EOF. If the decoder still has frames
     *        buffered, it will return them after sending a flush packet.
     */
    public void sendPacket(AVCodecContext codecContext, AVPacket packet) {

        // An EAGAIN result also throws here. The caller must drain frames with receiveFrame before
        // sending more input.
        int result = avCodecStatic.avcodecSendPacket(codecContext, packet);
        if (result < 0) {
            String resultMessage = JavaCppUtil.getErrorMessage(result);
            throw AvError.createAvException("Failed to send packet for decoding. Result = %s (%d)", resultMessage,
                    result);
        }
    }

    /**
     * Return decoded output data from a decoder.
     * 
     * @param codecContext Codec context.
     * @param frame This will be set to a reference-counted video or audio frame (depending on the
     *        decoder type) allocated by the decoder. Note that the function will always call
     *        av_frame_unref(frame) before doing anything else.
     * @return 0: success, a frame was returned. AVERROR(EAGAIN): output is not available in this
     *         state - user must try to send new input. AVERROR_EOF: the decoder has been fully
     *         flushed, and there will be no more output frames. Any other negative value raises
     *         an AvException.
     */
    public int receiveFrame(AVCodecContext codecContext, AVFrame frame) {

        int result = avCodecStatic.avcodecReceiveFrame(codecContext, frame);

        // AVERROR_EAGAIN is a call because the EAGAIN errno value differs between platforms, while
        // AVERROR_EOF is a constant. The caller must check for 0 before using the frame.
        if (result < 0 && (result != avutil.AVERROR_EAGAIN()) && (result != avutil.AVERROR_EOF)) {
            throw AvError.createAvException("Failed to decode frame. Result = %d", result);
        }

        return result;
    }

    /**
     * Find a registered encoder with a matching codec ID.
     * 
     * @param codecId AVCodecID of the requested encoder.
     * @return The encoder.
     * @throws AvException if no encoder was found.
     */
    public AVCodec findEncoder(int codecId) {

        // libavcodec returns NULL when no encoder is registered for the id, and this is turned
        // into an exception.
        AVCodec encoder = avCodecStatic.avcodecFindEncoder(codecId);

        if (encoder == null || encoder.isNull()) {
            throw AvError.createAvException("Failed to find encoder id = %d. Result is null", codecId);
        }

        return encoder;
    }

    /**
     * Read encoded data from the encoder.
     * 
     * @param codecContext codec context.
     * @param packet This will be set to a reference-counted packet allocated by the encoder. Note
     *        that the function will always call av_packet_unref(packet) before doing anything else.
     * @return 0: success. AVERROR(EAGAIN): output is not available in the current state - user must
     *         try to send input. AVERROR_EOF: the encoder has been fully flushed, and there will be
     *         no more output packets. Any other negative value raises an AvException.
     */
    public int receivePacket(AVCodecContext codecContext, AVPacket packet) {
    
        int result = avCodecStatic.avcodecReceivePacket(codecContext, packet);

        // Same rule as for decoding. EAGAIN means send more frames, and EOF means flushing is
        // complete. Only 0 leaves a valid packet.
        if (result < 0 && (result != avutil.AVERROR_EAGAIN()) && (result != avutil.AVERROR_EOF)) {
            throw AvError.createAvException("Failed to encode packet. Result = %d", result);
        }

        return result;
    }
    
    /**
     * Supply a raw video or audio frame to the encoder. Use avcodec_receive_packet() to retrieve
     * buffered output packets.
     * 
     * @param codecContext The codec context.
     * @param frame AVFrame containing the raw audio or video frame to be encoded. Ownership of the
     *        frame remains with the caller, and the encoder will not write to the frame. The
     *        encoder may create a reference to the frame data (or copy it if the frame is not
     *        reference-counted). It can be NULL, in which case it is considered a flush packet.
     *        This signals the end of the stream. If the encoder still has packets buffered, it will
     *        return them after this call. Once flushing mode has been entered, additional flush
     *        packets are ignored, and sending frames will return AVERROR_EOF. For audio: If
     *        AV_CODEC_CAP_VARIABLE_FRAME_SIZE is set, then each frame can have any number of
     *        samples. If it is not set, frame->nb_samples must be equal to avctx->frame_size for
     *        all frames except the last. The final frame may be smaller than avctx->frame_size.
     * @return 0 on success. Any negative value raises an AvException.
     */
    public int sendFrame(AVCodecContext codecContext, AVFrame frame) {
 
        int result = avCodecStatic.avcodecSendFrame(codecContext, frame);
        if(result < 0) {
            String errorMessage = JavaCppUtil.getErrorMessage(result);
            // For audio encoders without variable frame size, nb_samples must equal frame_size on
            // every frame except the last. Both values go into the message so a mismatch is
            // visible.
            throw AvError.createAvException("Failed to send frame for encoding. Result = (%d) %s. frame_size=%d nb_samples=%d", result, errorMessage, codecContext.frame_size(), frame.nb_samples());
        }

        // A value returned from here is always 0, because negatives have already thrown.
        return result;
    }

    /**
     * Locate the decoder of the correct type for the defined {@link AVCodecId} found.
     * 
     * @param codecId The codec id.
     * @return The correct decoder.
     * @throws AvException if no decoder was found.
     */
    public AVCodec findDecoder(int codecId) {
        // A NULL result means no decoder is registered for the id.
        AVCodec decoder = avCodecStatic.avcodecFindDecoder(codecId);
        if (decoder == null || decoder.isNull()) {
            throw AvError.createAvException("Failed to find decoder id = %d. Result is null", codecId);
        }
        return decoder;
    }

    /**
     * Locate the codec parser for the defined {@link AVCodecId} found.
     * 
     * @param codecId The codec ID.
     * @return The correct parser.
     * @throws AvException if no parser was found.
     */
    public AVCodecParserContext initializeParser(int codecId) {
        // A NULL result means no parser exists for the codec id.
        AVCodecParserContext parserContext = avCodecStatic.avcodecParserInit(codecId);

        if (parserContext == null || parserContext.isNull()) {
            throw AvError.createAvException("Failed to initialize parser id = %d. Result is null", codecId);
        }

        return parserContext;
    }

    /**
     * Parse a packet.
     * 
     * @param parserContext The parser.
     * @param codecContext The codec context.
     * @param parseBuf Set to the address of the set of parsed video data.
     * @param parseBufSize Set to the size of the parsed data that needs to be freed from the
     *        parseBuf.
     * @param inputBuffer The input buffer of video data.
     * @param bufSize The size of the input buffer.
     * @param pts The presentation timestamp.
     * @param dts The decoding timestamp.
     * @param pos The position.
     * @return The number of bytes used from the input buffer.
     */
    public int parseContext(AVCodecParserContext parserContext, AVCodecContext codecContext,
            BytePointer parseBuf, IntPointer parseBufSize, BytePointer inputBuffer, int bufSize,
            long pts, long dts, int pos) {
        // The return value is the number of input bytes consumed. The caller advances and repeats.
        // For example, with bufSize 4096 and 1500 consumed, the next call gets the input moved on
        // by 1500 with bufSize 2596. A parseBufSize of 0 means no complete packet is ready yet.
        int bytesParsed =
                avCodecStatic.parseContext(parserContext, codecContext, parseBuf, parseBufSize,
                        inputBuffer, bufSize, pts, dts, pos);

        if (bytesParsed < 0) {
            throw AvError.createAvException("Failed to parse context. Result = %d", bytesParsed);
        }

        return bytesParsed;
    }

    /**
     * Free the codec context and everything associated with it and write NULL to the provided
     * pointer.
     * 
     * @param codecContext The codec context.
     */
    public void freeContext(AVCodecContext codecContext) {
        // The context must not be used after this call.
        avCodecStatic.avcodecFreeContext(codecContext);
    }

    /**
     * Wipe the packet. Unreferences the buffer referenced by the packet and resets the remaining
     * packet fields to their default values.
     *
     * @param packet The packet to be unreferenced.
     */
    public void packetUnref(AVPacket packet) {
        // The packet struct itself stays allocated and can be reused for the next read or receive.
        avCodecStatic.avPacketUnref(packet);
    }

    /**
     * Free the provided packet.
     * <p>
     * Free the packet, if the packet is reference counted, it will be unreferenced first.
     * 
     * @param packet The packet to be freed. Can be null.
     */
    public void freePacket(AVPacket packet) {
        // The packet must not be used after this call.
        avCodecStatic.avPacketFree(packet);
    }

    /**
     * Close a given AVCodecContext and free all the data associated with it (but not the
     * AVCodecContext itself).
     * <p>
     * Calling this function on a AVCodecContext that has been opened with avcodec_open2() will free
     * all allocated data but not the AVCodecContext itself. This function will not free a
     * AVCodecContext that has not been previously opened.
     * 
     * @param codecContext The codec context.
     */
    public void closeCodec(AVCodecContext codecContext) {
        // The result code of avcodec_close is discarded.
        avCodecStatic.avcodecClose(codecContext);
    }
    
    /**
     * Allocate a new empty codec.
     */
    public AVCodec allocateCodec() {
        return new AVCodec();
    }

    /**
     * Gets the name of the codec.
     * 
     * @param id The codec id.
     * @return The name of the codec.
     */
    public BytePointer getCodecName(int id) {
        // For an unknown id libavcodec returns a placeholder name rather than NULL, so no check is
        // made.
        return avCodecStatic.avcodecGetName(id);
    }    
    
    /**
     * Rescale output packet timestamps.
     * 
     * @param packet        The output packet.
     * @param srcTimebase   Source time base.
     * @param dstTimebase   Destination time base.
     */
    public void rescalePacketTimebase(AVPacket packet, AVRational srcTimebase, AVRational dstTimebase) {
        // Each timestamp is converted between the two time bases. For example, pts 90000 in
        // 1/90000 becomes 1000 in 1/1000. Timestamps equal to AV_NOPTS_VALUE are left unchanged.
        avCodecStatic.avPacketRescaleTs(packet, srcTimebase, dstTimebase);
    }
}
