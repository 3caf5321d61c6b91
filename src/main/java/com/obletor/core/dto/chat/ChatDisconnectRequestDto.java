/*
 * Chat disconnect request: the id it comes from and a DisconnectReason.
 */
package com.obletor.core.dto.chat;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ChatDisconnectRequestDto {

    private final String fromId;
    private final DisconnectReason reason;

}
