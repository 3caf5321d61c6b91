/*
 * Reasons that a ChatDisconnectRequestDto can give for ending a chat.
 */
package com.obletor.core.dto.chat;

public enum DisconnectReason {
    USER_DISCONNECT,
    SYSTEM_DISCONNECT,
    UNSUPPORTED_FEATURE;
}
