/*
 * Creates a new MessageContext on each call, each given a ClientMessageFactory drawn from the
 * provider at that moment rather than once at injection.
 */
package com.obletor.app.netcomm.msg.common;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.client.ClientMessageFactory;

@Singleton
public class MessageContextInjectory {
    private final Provider<ClientMessageFactory> messageFactoryProvider;

    @Inject
    public MessageContextInjectory(final Provider<ClientMessageFactory> messageFactoryProvider) {
        this.messageFactoryProvider = messageFactoryProvider;
    }

    public MessageContext createMessageContext() {
        return new MessageContext(messageFactoryProvider.get());
    }
}
