package com.obletor.app.messaging.compat;

import com.obletor.core.dto.message.MessageDto;
import com.obletor.core.dto.musician.MusicianDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A message between musicians in the first message format, as kept in the former message index.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class MessageDtoV1 {

    private final String id;
    private final String messageName;
    private final MusicianDto from;
    private final MusicianDto to;
    /**
     * This single time becomes both the sent and the received time of the converted message.
     */
    private final long timestamp;

    /**
     * Builds the current MessageDto from this first-format message; subclasses override it to
     * build their own type.
     */
    public MessageDto convert() {
        return convertValues(MessageDto.builder()).build();
    }

    /**
     * Fills the common fields into the builder the caller passes and returns it with its own type
     * B. A subclass can then add its own fields and build its own DTO type. A missing sender or
     * recipient gives a null user id instead of a failure.
     */
    protected <B extends MessageDto.MessageDtoBuilder<?, ?>> B convertValues(B builder) {
        builder.id(id)
                .messageName(messageName)
                .fromUserId(from == null ? null : from.getId())
                .toUserId(to == null ? null : to.getId())
                // the first format kept a single time for a message
                .sentTimestamp(timestamp)
                .receivedTimestamp(timestamp);
        return builder;
    }
}
