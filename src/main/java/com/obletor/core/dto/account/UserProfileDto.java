/*
 * Immutable user profile: id, username, name, email and a long timestamp, exposed through Lombok
 * getters.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class UserProfileDto {

    private final String userId;
    private final String username;
    private final String name;
    private final String email;
    private final long timestamp;

}
