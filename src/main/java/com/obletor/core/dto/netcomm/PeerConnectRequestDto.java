package com.obletor.core.dto.netcomm;

import com.obletor.core.dto.musician.MusicianDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Peer connection request between two musicians. It carries a session id and key, plus both a
 * private and a public host and port, so either address can be tried. fromInitiator flags the side
 * that started it.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class PeerConnectRequestDto {

    private final MusicianDto from;
    private final MusicianDto to;
    private final boolean fromInitiator;
    private final String sessionId;
    private final String secretKey;
    private final String privateHost;
    private final int privatePort;
    private final String publicHost;
    private final int publicPort;

}
