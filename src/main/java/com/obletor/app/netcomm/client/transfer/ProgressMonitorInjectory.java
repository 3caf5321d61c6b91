package com.obletor.app.netcomm.client.transfer;

import com.google.inject.Singleton;
import com.obletor.core.util.ProgressConsumer;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Injectable provider of progress APIs.
 */
@Singleton
public class ProgressMonitorInjectory {

    /**
     * Delegates given subscriber with one that monitors progress.
     *
     * @param bodySubscriber body subscriber to delegate
     * @param contentLength size of body file
     * @param progressConsumer callback to perform progress work
     * @return new subscriber providing progress monitoring
     */
    public DownloadProgressBodySubscriber createDownloadProgressBodySubscriber(HttpResponse.BodySubscriber<Path> bodySubscriber,
                                                                               long contentLength, Optional<ProgressConsumer> progressConsumer) {
        return new DownloadProgressBodySubscriber(bodySubscriber, contentLength, progressConsumer);
    }

    /**
     * Delegates given upload publisher with one that provides progress monitoring.
     *
     * @param uploadPublisher publisher to delegate
     * @param contentLength size of file
     * @param progressConsumer optional callback to perform progress updates, such as in UI
     * @return new publisher providing progress monitoring
     */
    public UploadProgressBodyPublisher createUploadProgressBodyPublisher(HttpRequest.BodyPublisher uploadPublisher,
                                                                         long contentLength, Optional<ProgressConsumer> progressConsumer) {
        return new UploadProgressBodyPublisher(uploadPublisher, contentLength, progressConsumer);
    }
}
