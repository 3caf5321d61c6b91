/*
 * Asks to connect one user to another, naming the sender by user id but the target by username.
 */
package com.obletor.core.dto.connect;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class UserConnectRequestDto {

    private final String fromUserId;
    private final String toUsername;

}
