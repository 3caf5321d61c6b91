/*
 * Immutable token value for a username, tagged with a request id, built through Lombok's builder.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class AccessTokenDto {

    private final String requestId;
    private final String username;
    private final String tokenValue;

}
