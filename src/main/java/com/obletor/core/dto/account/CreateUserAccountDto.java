/*
 * Immutable bundle of credentials, private profile, public profile and verification token that
 * together describe one new account.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class CreateUserAccountDto {

    private final UserCredentialsDto userCredentials;
    private final UserProfileDto profile;
    private final UserPublicProfileDto publicProfile;
    private final VerificationTokenDto verificationToken;

}
