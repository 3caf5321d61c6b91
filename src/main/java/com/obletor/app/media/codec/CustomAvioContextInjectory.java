package com.obletor.app.media.codec;

import com.audiozirrus.javacpp.video.ffmpeg.AvFormatCallbackFactory;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.media.libav.AvFormatLib;
import com.obletor.app.media.libav.AvUtilLib;

import java.nio.ByteBuffer;

/**
 * Factory for creating custom AVIO contexts backed by JVM ByteBuffers.
 * <p>
 * Supplies providers for format/util libs and the callback factory used by the
 * {@link ByteBufferAvioContext} to expose a ByteBuffer-backed avio context to FFmpeg.
 */
@Singleton
public class CustomAvioContextInjectory {

    /**
     * These are resolved on every open, so each avio context gets its own fetched libraries and a
     * fresh callback factory.
     */
    private final Provider<AvFormatLib> avFormatLibProvider;
    private final Provider<AvUtilLib> avUtilLibProvider;
    private final Provider<AvFormatCallbackFactory> formatCallbackFactoryProvider;

    /**
     * Constructs the CustomAvioContextInjectory with required dependency providers.
     *
     * @param avFormatLibProvider provider for AvFormat native bindings.
     * @param avUtilLibProvider provider for AvUtil native bindings.
     * @param formatCallbackFactoryProvider provider for creating callback adapters backed by ByteBuffer.
     */
    @Inject
    public CustomAvioContextInjectory(Provider<AvFormatLib> avFormatLibProvider, Provider<AvUtilLib> avUtilLibProvider, Provider<AvFormatCallbackFactory> formatCallbackFactoryProvider) {
        this.avFormatLibProvider = avFormatLibProvider;
        this.avUtilLibProvider = avUtilLibProvider;
        this.formatCallbackFactoryProvider = formatCallbackFactoryProvider;
    }

    /**
     * Opens a ByteBufferAvioContext that wraps the provided ByteBuffer.
     *
     * @param sourceBuffer the backing ByteBuffer used by FFmpeg callbacks.
     * @param url an identifier describing the avio context (may be null).
     * @param isReadSeekable true to allow seek operations; false for stream-only.
     * @return initialized ByteBufferAvioContext instance.
     */
    public ByteBufferAvioContext openByteBufferAvioContext(ByteBuffer sourceBuffer, String url, boolean isReadSeekable) {
        // Every call builds a new context over the given buffer, and the caller is responsible for
        // closing it. MultiStreamDecoder does this in its close method.
        return new ByteBufferAvioContext(sourceBuffer, url, isReadSeekable, avFormatLibProvider.get(), avUtilLibProvider.get(), formatCallbackFactoryProvider.get());
    }
}
