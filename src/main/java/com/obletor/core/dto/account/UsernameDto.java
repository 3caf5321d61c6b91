/*
 * Immutable pairing of a user id with a username.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class UsernameDto {

    private final String userId;
    private final String username;

}
