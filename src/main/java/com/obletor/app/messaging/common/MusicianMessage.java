/*
 * Base type for the entries in the message list. Each subclass supplies its id, description, view
 * path and backing message. The base keeps a receive time that is fixed at construction and a
 * completion flag that starts false and can be set only by subclasses, and only to true.
 */
package com.obletor.app.messaging.common;

import com.obletor.core.dto.message.MessageDto;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public abstract class MusicianMessage {

    private final long receivedTimestamp;
    private final SimpleBooleanProperty complete = new SimpleBooleanProperty(false);

    public MusicianMessage(long receivedTimestamp) {
        this.receivedTimestamp = receivedTimestamp;
    }

    public BooleanProperty complete() {
        return complete;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    protected void setComplete() {
        complete.set(true);
    }

    public abstract String getId();

    public abstract String getDescription();

    public abstract String getViewPath();

    public abstract MessageDto getMessageDto();

}
