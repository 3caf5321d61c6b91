package com.obletor.app.netcomm.client.transfer;

import com.obletor.core.util.ProgressConsumer;

import java.net.http.HttpResponse.BodySubscriber;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionStage;

import lombok.extern.slf4j.Slf4j;

/**
 * Delegate Http Response Body Subscriber with periodic logging to track download progress.
 */
@Slf4j
public class DownloadProgressBodySubscriber extends SubscriberDelegator<List<ByteBuffer>> implements BodySubscriber<Path> {
    private final BodySubscriber<Path> bodySubscriber;
    private final long totalLength;
    private long downloadedLength = 0;
    private long percentComplete;

    private final Optional<ProgressConsumer> progressConsumer;

    /**
     * Constructor.
     *
     * @param bodySubscriber custom body subscriber that will be wrapped
     * @param totalLength the size of the file being downloaded
     * @param progressConsumer optional callback to perform download progress work, such as in UI
     */
    public DownloadProgressBodySubscriber(BodySubscriber<Path> bodySubscriber, long totalLength, Optional<ProgressConsumer> progressConsumer) {
        super(bodySubscriber);
        this.bodySubscriber = bodySubscriber;
        this.totalLength = totalLength;
        this.progressConsumer = progressConsumer;
    }

    @Override
    public void onNext(List<ByteBuffer> item) {
        for (ByteBuffer byteBuffer : item) {
            downloadedLength += byteBuffer.remaining();
            long calculatedComplete = downloadedLength * 100L / totalLength;
            if (percentComplete != calculatedComplete) {
                log.info("Downloaded {}% of {} bytes", calculatedComplete, totalLength);
                percentComplete = calculatedComplete;
            }
            progressConsumer.ifPresent(p -> p.accept(downloadedLength, totalLength));
        }
        subscriber.onNext(item);
    }

    @Override
    public CompletionStage<Path> getBody() {
        return bodySubscriber.getBody();
    }
}
