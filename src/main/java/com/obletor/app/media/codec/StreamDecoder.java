package com.obletor.app.media.codec;

import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvUtilLib;

import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;

/**
 * Decoder whose codec context is initialized from an input AVStream's codec parameters.
 */
public class StreamDecoder extends AbstractDecoder {

    /**
     * Constructs a StreamDecoder configured from the provided AVStream.
     * <p>
     * Adds the stream's codec parameters to the codec context, opens the codec and marks the decoder open.
     * </p>
     *
     * @param stream the FFmpeg AVStream providing codec parameters and codec id.
     * @param avCodecLib AvCodec native helpers.
     * @param avUtilLib AvUtil native helpers.
     */
    public StreamDecoder(avformat.AVStream stream, AvCodecLib avCodecLib, AvUtilLib avUtilLib) {
        super(stream.codecpar().codec_id(), avCodecLib, avUtilLib);
        // This must come before openCodec, because parameters copied after opening do not
        // configure the opened codec.
        avCodecLib.addParametersToContext(this.codecContext, stream.codecpar());
        avutil.AVDictionary options = avCodecLib.getAVDictionaryBuilder().build();
        avCodecLib.openCodec(this.codecContext, this.codec, options);
        // isOpen is set only after openCodec returns.
        this.isOpen = true;
    }
}
