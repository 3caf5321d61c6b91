package com.obletor.app.media.codec;

import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvUtilLib;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.avutil;

/**
 * Decoder specialized for video codec streams.
 * <p>
 * Initializes and opens the codec using the provided AvCodecLib/AvUtil libraries and exposes a convenience
 * method to decode raw packet ByteBuffers into AVFrames.
 */
public class VideoDecoder extends AbstractDecoder {

    /**
     * Constructs and opens a video decoder for the given codec id.
     *
     * @param codecId the FFmpeg codec id to use.
     * @param avCodecLib AvCodec native helper.
     * @param avUtilLib AvUtil native helper.
     */
    public VideoDecoder(int codecId, AvCodecLib avCodecLib, AvUtilLib avUtilLib) {
        super(codecId, avCodecLib, avUtilLib);
        avutil.AVDictionary options = avCodecLib.getAVDictionaryBuilder().build();
        avCodecLib.openCodec(this.codecContext, this.codec, options);
        this.isOpen = true;
    }

    /**
     * Decodes raw video packet bytes held in the provided ByteBuffer and delivers decoded frames to the consumer.
     * <p>
     * Allocates a native BytePointer backed by the ByteBuffer, sets it on a reusable AVPacket and invokes
     * the common packet decoding routine. The native buffer and packet are cleaned up after processing.
     * </p>
     *
     * @param sourceBuffer ByteBuffer containing the packet payload.
     * @param frameConsumer consumer that will receive decoded AVFrame instances.
     */
    public void decodeVideoPacket(ByteBuffer sourceBuffer, Consumer<avutil.AVFrame> frameConsumer) {
        // The size is taken from remaining(), so only the bytes from position to limit are
        // decoded. For example, position 4 and limit 104 give a 100-byte packet.
        int packetSize = sourceBuffer.remaining();
        BytePointer inputBuffer = new BytePointer(sourceBuffer);
        decoderPacket.data(inputBuffer);
        decoderPacket.size(packetSize);
        decodePacket(decoderPacket, frameConsumer);
        // The pointer is closed only after decodePacket returns, because the packet's data points
        // into it while decoding. The unref that follows keeps the reusable packet from holding
        // the released pointer.
        inputBuffer.close();
        avCodecLib.packetUnref(decoderPacket);
    }
}
