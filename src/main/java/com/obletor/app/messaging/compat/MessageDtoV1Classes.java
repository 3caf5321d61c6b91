package com.obletor.app.messaging.compat;

import com.obletor.core.netcomm.msg.ClientMessages;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The class of each message in the first message format, by message name.
 */
public final class MessageDtoV1Classes {

    /**
     * Maps a message name to the class that a first-format message of that name is read into.
     * Map.of makes this map immutable and fails class initialization if a name is listed twice.
     * Looking up a null name throws, and an unlisted name gives null.
     */
    public static final Map<String, Type> MESSAGE_TYPES_V1 = Map.of(
            ClientMessages.PROJECT_INVITE_REQUEST.name(), ProjectInviteMessageDtoV1.class,
            ClientMessages.PROJECT_INVITE_ACCEPT.name(), ProjectInviteMessageDtoV1.class,
            ClientMessages.PROJECT_INVITE_DECLINE.name(), ProjectInviteMessageDtoV1.class);

    /**
     * Holds only the constant and is never instantiated.
     */
    private MessageDtoV1Classes() {
    }
}
