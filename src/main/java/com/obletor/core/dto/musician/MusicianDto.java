package com.obletor.core.dto.musician;

import com.obletor.core.dto.project.EntityDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A musician's entity record, extending EntityDto rather than ProjectEntityDto, with an email, an
 * IP address and port, and a connected flag.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class MusicianDto extends EntityDto {

    private final String email;
    private final String ipAddress;
    private final int ipPort;
    private final boolean connected;

}
