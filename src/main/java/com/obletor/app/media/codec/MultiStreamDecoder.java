package com.obletor.app.media.codec;

import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvFormatLib;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;

/**
 * FFmpeg-based multi-stream demuxer and decoder that dispatches decoded frames to registered consumers.
 * <p>
 * Demultiplexes a ByteBuffer-backed custom avio context into multiple streams and routes decoded frames
 * to per-stream consumers. Manages stream lifecycles and cleanup.
 */
public class MultiStreamDecoder {

    /**
     * Concurrent maps let consumers be set or removed from another thread while processNextPacket
     * is reading them. Both maps are keyed by the stream index returned from findBestStream.
     */
    private final Map<Integer, StreamDecoder> streamDecodersByIndex = new ConcurrentHashMap<>();
    private final Map<Integer, Consumer<avutil.AVFrame>> frameConsumerByIndex = new ConcurrentHashMap<>();
    private final CodecInjectory codecInjectory;
    private final AvFormatLib avFormatLib;
    private final AvCodecLib avCodecLib;
    private final avformat.AVFormatContext streamFormatContext;
    private final avcodec.AVPacket streamPacket;
    private final ByteBufferAvioContext avioContext;
    private final String url;

    /**
     * Constructs a MultiStreamDecoder backed by a ByteBuffer.
     *
     * @param sourceBuffer ByteBuffer containing the streams data.
     * @param url optional identifier for the avio context.
     * @param isReadSeekable whether seeking should be permitted on the avio context.
     * @param customAvioContextInjectory factory for opening ByteBuffer-backed avio contexts.
     * @param codecInjectory injectory for creating stream decoders.
     * @param avFormatLib AvFormat native helper.
     * @param avCodecLib AvCodec native helper.
     */
    public MultiStreamDecoder(ByteBuffer sourceBuffer, String url, boolean isReadSeekable, CustomAvioContextInjectory customAvioContextInjectory, CodecInjectory codecInjectory, AvFormatLib avFormatLib, AvCodecLib avCodecLib) {
        this.codecInjectory = codecInjectory;
        this.avFormatLib = avFormatLib;
        this.avCodecLib = avCodecLib;
        this.url = url;
        // This one packet is reused for every read. It is unreferenced after each read and freed
        // only in close.
        this.streamPacket = avCodecLib.allocatePacket();
        this.avioContext = customAvioContextInjectory.openByteBufferAvioContext(sourceBuffer, url, isReadSeekable);
        // The format context comes from the avio context, so all demuxing reads through the
        // supplied ByteBuffer.
        this.streamFormatContext = avioContext.getFormatContext();
    }

    /**
     * Selects and configures a stream based on the provided config and registers a StreamDecoder.
     *
     * @param streamConfig configuration specifying the media type to select.
     * @return the stream index selected by the demuxer.
     */
    public int configureStream(StreamDecoderConfig streamConfig) {
        // Passing -1 for the wanted and related stream lets FFmpeg choose. Configuring the same
        // media type again replaces the decoder stored at that index.
        int streamIndex = avFormatLib.findBestStream(streamFormatContext, streamConfig.getMediaType(), -1, -1, null, 0);
        avformat.AVStream stream = streamFormatContext.streams(streamIndex);
        StreamDecoder streamDecoder = codecInjectory.createStreamDecoder(stream);
        streamDecodersByIndex.put(streamIndex, streamDecoder);
        return streamIndex;
    }

    /**
     * Reads the next packet from the demuxer and decodes it using the appropriate StreamDecoder.
     * <p>
     * Decoded frames are delivered to registered consumers for the packet's stream index.
     * </p>
     *
     * @return the read result code (negative on EOF or error).
     */
    public int processNextPacket() {
        int result = avFormatLib.readFrame(streamFormatContext, streamPacket);
        if (result >= 0) {
            // A packet is decoded only when its stream has both a decoder and a consumer.
            // Otherwise it is read and dropped.
            Integer stream_index = streamPacket.stream_index();
            StreamDecoder streamDecoder = streamDecodersByIndex.get(stream_index);
            if (streamDecoder != null) {
                Consumer<avutil.AVFrame> frameConsumer = frameConsumerByIndex.get(stream_index);
                if (frameConsumer != null) {
                    streamDecoder.decodePacket(streamPacket, frameConsumer);
                }
            }
        }
        // This runs on every path, including failed reads and dropped packets, so the reused
        // packet never carries a previous payload into the next read.
        avCodecLib.packetUnref(streamPacket);
        return result;
    }

    /**
     * Closes demuxer, frees packet storage and closes the underlying avio context.
     */
    public void close() {
        // The avio context is closed last because the format context reads through it until
        // closeInput.
        avCodecLib.freePacket(streamPacket);
        avFormatLib.closeInput(streamFormatContext);
        avioContext.close();
    }

    /**
     * Returns the StreamDecoder for the given stream index, if configured.
     *
     * @param index stream index.
     * @return StreamDecoder instance or null if not present.
     */
    public StreamDecoder getStreamDecoder(int index) {
        return streamDecodersByIndex.get(index);
    }

    /**
     * Registers a consumer to receive decoded AVFrame objects for a specific stream index.
     *
     * @param streamIndex the stream index.
     * @param frameConsumer consumer that accepts decoded frames for the stream.
     */
    public void setStreamConsumer(int streamIndex, Consumer<avutil.AVFrame> frameConsumer) {
        // This replaces any existing consumer for the index and takes effect from the next
        // processNextPacket call.
        this.frameConsumerByIndex.put(streamIndex, frameConsumer);
    }

    /**
     * Removes any previously registered consumer for the given stream index.
     *
     * @param streamIndex the stream index.
     */
    public void removeStreamConsumer(int streamIndex) {
        this.frameConsumerByIndex.remove(streamIndex);
    }

    /**
     * Dumps demuxer/format information for diagnostic purposes.
     *
     * @param streamIndex stream index to dump.
     */
    public void dumpFormat(int streamIndex) {
        // The final 0 marks the context as an input rather than an output.
        avFormatLib.dumpFormat(streamFormatContext, streamIndex, url,0);
    }
}
