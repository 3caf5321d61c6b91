/*
 * Lets libav demux media held in a ByteBuffer. The constructor writes the buffer into a reader
 * sized to its capacity and allocates a 4096-byte IO buffer. Both go into a read-only custom
 * AVIOContext with a packet-read callback and, if seekable, a seek callback. That context is
 * attached to a new format context, and then the input is opened and its stream info probed.
 */
package com.obletor.app.media.codec;

import com.audiozirrus.javacpp.video.ffmpeg.AvFormatCallbackFactory;
import com.google.inject.Inject;
import com.obletor.app.media.libav.AvFormatLib;
import com.obletor.app.media.libav.AvUtilLib;

import java.nio.ByteBuffer;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;

public class ByteBufferAvioContext {
    /**
     * Passed as the avio write_flag; zero makes the context read-only.
     */
    private static final int READ_MODE = 0;
    private static final int AVIO_CONTEXT_BUFFER_SIZE = 4096;
    
    private final AvFormatCallbackFactory.AvioByteBufferReader reader;
    private final AvFormatLib avFormatLib;
    private final avformat.AVFormatContext formatContext;

    private final Pointer bytePointerRef;
    private final avformat.AVIOContext avioContext;

    @Inject
    public ByteBufferAvioContext(ByteBuffer byteBuffer,
        String url, boolean seekable, 
        AvFormatLib avFormatLib, 
        AvUtilLib avUtilLib, 
        AvFormatCallbackFactory formatCallbackFactory
    ) {
        this.avFormatLib = avFormatLib;
        reader = formatCallbackFactory.createBufferReader(byteBuffer.capacity());
        bytePointerRef = avUtilLib.avAllocateMemory(AVIO_CONTEXT_BUFFER_SIZE);

        //Write the initial buffer of data
        reader.write(byteBuffer);
        
        avformat.Read_packet_Pointer_ByteBuffer_int packetReader = formatCallbackFactory.getPacketReaderCallback();
        avformat.Seek_Pointer_long_int seeker = null;
        // Left null when seekable is false, so libav has no way to seek this input.
        if (seekable) seeker = formatCallbackFactory.getSeekBufferCallback();

        //Allocate io context
        ByteBuffer avioContextBuffer = bytePointerRef
            .position(0)
            .limit(AVIO_CONTEXT_BUFFER_SIZE)
            .asByteBuffer();

        avioContext = avFormatLib.allocateAvioContext(avioContextBuffer, AVIO_CONTEXT_BUFFER_SIZE,
                READ_MODE, reader, packetReader, null, seeker);

        //Allocate format context
        formatContext = avFormatLib.allocateContext();
        // pb must be set before openInput so libav reads through the custom context instead of
        // opening url itself.
        formatContext.pb(avioContext);

        //Open input
        avFormatLib.openInput(formatContext, url, null, null);
        avFormatLib.findStreamInfo(formatContext, null);
    }
    
    public avformat.AVFormatContext getFormatContext() {
        return formatContext;
    }
    
    public void close() {
        avFormatLib.closeInput(formatContext);
        if (!avioContext.isNull()) {
            // Frees the context's current buffer rather than bytePointerRef, since libav may
            // replace the IO buffer while reading. setNull then makes a second close skip both
            // frees.
            avutil.av_free(avioContext.buffer());
            avutil.av_free(avioContext);
            avioContext.setNull();
        }
    }
}
