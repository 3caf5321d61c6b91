/*
 * A user's message envelopes, keyed through addMessage(key, envelope); an untouched map builds as
 * empty.
 */
package com.obletor.core.dto.message;

import java.util.Map;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class UserMessagesDto {

    private final String userId;

    @Singular("addMessage")
    private final Map<String, MessageEnvelopeDto> messages;

}
