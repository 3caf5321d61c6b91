package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A UDP session binding a session id and user to a host and port.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class UdpSessionDto {

    private final String sessionId;
    private final String userId;
    private final String host;
    private final int port;

}
