/*
 * Immutable user id, password and salt, built with Lombok's builder; toBuilder gives modified
 * copies.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class UserCredentialsDto {

    private final String userId;
    private final String password;
    private final String salt;

}
