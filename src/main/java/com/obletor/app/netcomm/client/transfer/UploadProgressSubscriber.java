package com.obletor.app.netcomm.client.transfer;

import com.obletor.core.util.ProgressConsumer;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.concurrent.Flow;

import lombok.extern.slf4j.Slf4j;

/**
 * Delegate Http Request Body Subscriber with periodic logging to track upload progress.
 */
@Slf4j
public class UploadProgressSubscriber extends SubscriberDelegator<ByteBuffer> {

    private final long totalLength;
    private long uploadLength = 0;
    /**
     * Starts at 0, so logging begins at 1%.
     */
    private long percentComplete;

    private final Optional<ProgressConsumer> progressConsumer;

    /**
     * Constructor.
     *
     * @param bodySubscriber custom body subscriber that will be wrapped
     * @param totalLength the size of the file being uploaded
     * @param progressConsumer optional callback to perform upload progress work, such as in UI
     */
    public UploadProgressSubscriber(Flow.Subscriber<? super ByteBuffer> bodySubscriber, long totalLength, Optional<ProgressConsumer> progressConsumer) {
        super(bodySubscriber);
        this.totalLength = totalLength;
        this.progressConsumer = progressConsumer;
    }

    @Override
    public void onNext(ByteBuffer item) {
        subscriber.onNext(item);
        uploadLength += item.remaining();
        // Multiply first to keep integer precision. For example, 3000 of 12000 bytes gives 300000
        // / 12000 = 25. totalLength must be above zero.
        long calculatedComplete = uploadLength * 100L / totalLength;
        if (percentComplete != calculatedComplete) {
            log.info("Uploaded {}% of {} bytes", calculatedComplete, totalLength);
            percentComplete = calculatedComplete;
        }
        // Runs for every buffer, even when the percent is unchanged.
        progressConsumer.ifPresent(p -> p.accept(uploadLength, totalLength));
    }
}
