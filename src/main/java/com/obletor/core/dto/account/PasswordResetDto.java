/*
 * Immutable reset data: a user id, an access token and the new password, with a builder.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class PasswordResetDto {

    private final String userId;
    private final AccessTokenDto accessToken;
    private final String newPassword;

}
