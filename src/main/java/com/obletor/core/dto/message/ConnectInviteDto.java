/*
 * A connect invite between two users, each given by public profile.
 */
package com.obletor.core.dto.message;

import com.obletor.core.dto.account.UserPublicProfileDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ConnectInviteDto {

    private final UserPublicProfileDto from;
    private final UserPublicProfileDto to;

}
