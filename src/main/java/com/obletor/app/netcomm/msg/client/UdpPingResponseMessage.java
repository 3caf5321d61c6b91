/*
 * Handles a UDP ping response. When it is processed, it rebuilds the received ping DTO with the
 * local receive time set as its returned timestamp. It then passes the result to the client UDP
 * diagnostics, which it gets from the host network diagnostics service.
 */
package com.obletor.app.netcomm.msg.client;

import com.google.inject.Injector;
import com.obletor.app.netcomm.common.HostNetworkDiagnostics;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.core.dto.netcomm.PingDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;
import com.obletor.core.util.SystemTime;

public class UdpPingResponseMessage extends DtoReceiveMessage<PingDto> {
    private final HostNetworkDiagnostics networkDiagnostics;
    private final SystemTime systemTime;

    public UdpPingResponseMessage(final MessageConfig messageConfig, final Injector injector) {
        super(messageConfig, PingDto.class);
        networkDiagnostics = injector.getInstance(HostNetworkDiagnostics.class);
        systemTime = injector.getInstance(SystemTime.class);
    }

    public void process() {
        PingDto responseDto = getDto();
        // The DTO is rebuilt through its builder instead of being set in place. The rebuilt
        // instance, carrying currentTimeMillis as returnedTimestamp, is the one diagnostics
        // receive, not the one getDto returned.
        responseDto = responseDto.toBuilder().returnedTimestamp(systemTime.currentTimeMillis()).build();
        // The client UDP diagnostics object is fetched at process time on each call, not cached in
        // the constructor.
        UdpPingDiagnostics udpDiagnostics = networkDiagnostics.getClientUdpDiagnostics();
        udpDiagnostics.receiveUdpPingResponse(responseDto);
    }

    @Override
    public String getMessageType() {
        return ClientMessages.UDP_CLIENT_PING_RESPONSE.name();
    }
}
