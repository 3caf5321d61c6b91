package com.obletor.app.netcomm.client.transfer;

import java.util.concurrent.Flow;

/**
 * Subscriber that passes every signal on to a wrapped subscriber; subclasses add work around the signals.
 *
 * @param <T> the type of the items subscribed to.
 */
public abstract class SubscriberDelegator<T> implements Flow.Subscriber<T> {

    /**
     * Receives every signal in the order this subscriber gets it.
     */
    protected final Flow.Subscriber<? super T> subscriber;

    protected SubscriberDelegator(Flow.Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * A subclass that overrides any of these methods must still pass the signal on, or the wrapped
     * subscriber never receives it.
     */
    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        subscriber.onSubscribe(subscription);
    }

    @Override
    public void onNext(T item) {
        subscriber.onNext(item);
    }

    @Override
    public void onError(Throwable throwable) {
        subscriber.onError(throwable);
    }

    @Override
    public void onComplete() {
        subscriber.onComplete();
    }
}
