package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Ping record holding sent, received and returned timestamps, private and public addresses, and a
 * payload size; it computes nothing from them.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class PingDto {

    private final String id;
    private final long sentTimestamp;
    private final long receivedTimestamp;
    private final long returnedTimestamp;
    private final String privateHost;
    private final int privatePort;
    private final String publicHost;
    private final int publicPort;
    private final int payloadSize;

}
