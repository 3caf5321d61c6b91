/*
 * Chat connect acceptance that carries only the id it comes from.
 */
package com.obletor.core.dto.chat;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ChatConnectAcceptDto {

    private final String fromId;

}
