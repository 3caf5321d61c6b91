package com.obletor.core.netcomm.msg;

/**
 * Represents a message that only needs to be received (and not sent). This message encapsulates
 * the process to run when a received message is complete. Concrete implementations should be
 * created for each type of remote message.
 */
public abstract class ReceiveMessage extends RemoteMessage {

    /**
     * The config supplies the sender, session, user and payload sizes. The base class allocates
     * payload buffers from those sizes.
     */
    public ReceiveMessage(MessageConfig messageConfig) {
        super(messageConfig);
    }

    /**
     * Actions to perform after the full message has been received.
     */
    public abstract void process();
}
