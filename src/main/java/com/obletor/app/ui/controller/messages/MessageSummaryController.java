/*
 * Shows a message's sender name and its received time, formatted by DateTimeUtil.
 */
package com.obletor.app.ui.controller.messages;

import com.google.inject.Inject;
import com.obletor.app.messaging.common.MusicianMessage;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.core.util.DateTimeUtil;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MessageSummaryController
{
    @FXML private Label from;

    @FXML private Label receivedDate;

    private final MusicianService musicianService;

    @Inject
    public MessageSummaryController(MusicianService musicianService)
    {
        this.musicianService = musicianService;
    }

    /**
     * The sender comes from the message DTO's from-user id, looked up through MusicianService. The
     * name is read straight from the returned musician, with no check, so the lookup has to find
     * one.
     */
    public void setRequest(MusicianMessage musicianMessage)
    {
        String fromId = musicianMessage.getMessageDto().getFromUserId();
        Musician musician = this.musicianService.getMusician(fromId);

        this.from.setText(musician.getName());

        String dateTimeText = DateTimeUtil.getLocalDateTime(musicianMessage.getReceivedTimestamp());
        this.receivedDate.setText(dateTimeText);
    }
}
