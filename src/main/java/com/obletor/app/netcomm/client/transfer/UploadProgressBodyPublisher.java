/*
 * Wraps another body publisher so that each subscriber is handed to an UploadProgressSubscriber,
 * built with the fixed content length and the optional progress callback, and the wrapped
 * publisher then streams into that wrapper.
 */
package com.obletor.app.netcomm.client.transfer;

import com.obletor.core.util.ProgressConsumer;

import java.net.http.HttpRequest.BodyPublisher;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.concurrent.Flow;

/**
 * Wrapper around a BodyPublisher implementation that enables progress reporting through a callback.
 */
public class UploadProgressBodyPublisher implements BodyPublisher {

    private final BodyPublisher uploadPublisher;
    private final long contentLength;
    private final Optional<ProgressConsumer> progressConsumer;

    public UploadProgressBodyPublisher(BodyPublisher uploadPublisher, long contentLength, Optional<ProgressConsumer> progressConsumer) {
        this.contentLength = contentLength;
        this.uploadPublisher = uploadPublisher;
        this.progressConsumer = progressConsumer;
    }

    @Override
    public void subscribe(Flow.Subscriber<? super ByteBuffer> subscriber) {
        // Its result is not kept; contentLength() reports the constructor's value instead.
        uploadPublisher.contentLength();
        Flow.Subscriber<? super ByteBuffer> loggingSubscriber = new UploadProgressSubscriber(subscriber, this.contentLength, progressConsumer);
        uploadPublisher.subscribe(loggingSubscriber);
    }

    /**
     * HttpUpload passes the wrapped publisher's own contentLength() here, so the two match on that
     * path.
     */
    @Override
    public long contentLength() {
        return contentLength;
    }
}
