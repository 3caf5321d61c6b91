/*
 * Receives a host's reply carrying a musician status DTO and, when processed, hands that DTO to
 * the status reporter.
 */
package com.obletor.app.netcomm.msg.client;

import com.google.inject.Injector;
import com.obletor.app.netcomm.status.StatusReporter;
import com.obletor.core.dto.musician.MusicianStatusDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

public class HostMusicianStatusReplyMessage extends DtoReceiveMessage<MusicianStatusDto> {
    private final StatusReporter statusReporter;

    public HostMusicianStatusReplyMessage(final MessageConfig messageConfig, final Injector injector) {
        super(messageConfig, MusicianStatusDto.class);
        // The reporter is taken from the injector at construction, so process only has to read the
        // decoded DTO and forward it.
        statusReporter = injector.getInstance(StatusReporter.class);
    }

    public void process() {
        MusicianStatusDto musicianStatusDto = getDto();
        statusReporter.receiveHostStatus(musicianStatusDto);
    }

    @Override
    public String getMessageType() {
        return ClientMessages.HOST_MUSICIAN_STATUS_REPLY.name();
    }
}
