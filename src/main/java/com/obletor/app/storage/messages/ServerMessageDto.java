package com.obletor.app.storage.messages;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * An upstream message.
 *
 * @param <T> The type of message being sent.
 */
@SuperBuilder(toBuilder = true)
@Getter
public class ServerMessageDto<T> {
    // The DTO to send to the server.
    private final T dto;
    // The number of times this message has been attempted.
    private final int retryCount;
}
