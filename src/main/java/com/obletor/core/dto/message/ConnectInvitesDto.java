/*
 * Holds invites in a map; keys are set by the builder's caller.
 */
package com.obletor.core.dto.message;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ConnectInvitesDto {

    private final Map<String, ConnectInviteDto> invites;

}
