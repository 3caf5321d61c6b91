/*
 * Immutable request pairing a user id with its current password and its new one.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class PasswordChangeDto {

    private final String userId;
    private final String currentPassword;
    private final String newPassword;

}
