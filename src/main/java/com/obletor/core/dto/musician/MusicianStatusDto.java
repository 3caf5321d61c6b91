package com.obletor.core.dto.musician;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A user's presence status together with the public host and port reported for them.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class MusicianStatusDto {

    private final String userId;
    private final MusicianStatus status;
    private final String publicHost;
    private final int publicPort;

}
