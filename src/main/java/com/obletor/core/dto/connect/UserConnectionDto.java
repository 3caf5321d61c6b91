/*
 * One connection entry, pairing a user id with that user's public profile.
 */
package com.obletor.core.dto.connect;

import com.obletor.core.dto.account.UserPublicProfileDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class UserConnectionDto {

    private final String userId;
    private final UserPublicProfileDto userPublicProfile;

}
