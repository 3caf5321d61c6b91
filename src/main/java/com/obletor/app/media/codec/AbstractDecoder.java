/*
 * Wraps one libav decoder. The constructor allocates a reusable packet, the decoder, its context
 * and a reusable output frame; a subclass then configures and opens the context and sets isOpen.
 * decodePacket sends one packet and drains the frames it yields into a callback, flush drains and
 * discards what the decoder still holds, and release frees the context and frame. decodePacket and
 * release synchronize on the decoder, so a release cannot free the context during a decode.
 */
package com.obletor.app.media.codec;

import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvUtilLib;

import java.util.function.Consumer;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDecoder {
    
    //Libs
    protected final AvCodecLib avCodecLib;
    protected final AvUtilLib avUtilLib;

    //codec members
    protected final avcodec.AVPacket decoderPacket;
    protected final avcodec.AVCodecContext codecContext;
    protected final avutil.AVFrame decodeFrame;
    protected final avcodec.AVCodec codec;
    
    //Flag
    protected boolean isOpen;
    
    private final static Logger LOG = LoggerFactory.getLogger(AbstractDecoder.class);

    public AbstractDecoder(int codecId, AvCodecLib avCodecLib, AvUtilLib avUtilLib) {
        this.avCodecLib = avCodecLib;
        this.avUtilLib = avUtilLib;
        
        //Packet
        decoderPacket = avCodecLib.allocatePacket();
        
        //Find decoder
        codec = avCodecLib.findDecoder(codecId);
        
        //Allocate codec context
        codecContext = avCodecLib.allocateContext(codec);

        decodeFrame = avUtilLib.allocateFrame();
    }

    public synchronized void decodePacket(avcodec.AVPacket packet, Consumer<avutil.AVFrame> callback) {
        // A zero-size packet is dropped here rather than sent; only flush sends a null packet.
        if (isOpen && packet.size() > 0) {
            //Send to decoder
            avCodecLib.sendPacket(codecContext, packet);
            
            //Process all decoded frames
            sendFrame(callback);
        }
    }

    public synchronized void release() {
        avCodecLib.freeContext(codecContext);
        avUtilLib.freeFrame(decodeFrame);
        
        isOpen = false;
    }

    public void flush() {
        avcodec.AVPacket nullPkt = avCodecLib.allocatePacket();
        // A null packet puts the decoder into draining mode, and the no-op consumer discards the
        // frames it gives back.
        nullPkt.setNull();
        avCodecLib.sendPacket(codecContext, nullPkt);
        sendFrame(f->{});
    }

    public avcodec.AVCodecContext getCodecContext() {
        return codecContext;
    }


    /**
     * Loops until receiveFrame returns a negative code, which happens once the decoder needs more
     * input or has no frames left. Every frame arrives in the same decodeFrame object, which is
     * unreferenced after the callback and refilled on the next pass, so a callback must copy
     * anything it keeps.
     */
    private void sendFrame(Consumer<avutil.AVFrame> callback) {
        while (true) {
            //Get the decoded frame
            int ret = avCodecLib.receiveFrame(codecContext, decodeFrame);
            if (ret < 0) break;
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("Decoded frame pts={} pkt_size={} format={}",
                    decodeFrame.pts(), decodeFrame.pkt_size(), decodeFrame.format());
            }
            
            //Make sure we got a valid frame with data
            if (decodeFrame.pkt_size() > 0) {
                //Hand frame to callback
                callback.accept(decodeFrame);
            }
            else {
                LOG.warn("Empty frame sent to decoder:  frame {} size={} with pict_type {}",
                    codecContext.frame_number(), decodeFrame.pkt_size(), decodeFrame.pict_type());
            }
            
            avUtilLib.frameUnref(decodeFrame);
        }
    }
}
