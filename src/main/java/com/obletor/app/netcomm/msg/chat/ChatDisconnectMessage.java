/*
 * Handles a chat disconnect from a peer. It resolves the musician from the DTO's fromId and tells
 * that musician's chat session, if any, that the peer disconnected. It then shows an informational
 * pop-up whose text depends on the disconnect reason.
 */
package com.obletor.app.netcomm.msg.chat;

import com.obletor.app.chat.session.ChatSession;
import com.obletor.app.chat.session.ChatSessions;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.alert.AlertServices;
import com.obletor.core.dto.chat.ChatDisconnectRequestDto;
import com.obletor.core.dto.chat.DisconnectReason;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

import javafx.scene.control.Alert;

public class ChatDisconnectMessage extends DtoReceiveMessage<ChatDisconnectRequestDto> {
  private final MusicianService musicianService;
  private final ChatSessions chatSession;
  private final AlertServices alertServices;
  private final JavaFxRunner javaFxRunner;

  public ChatDisconnectMessage(MessageConfig messageConfig, MusicianService musicianService,
      ChatSessions chatSession, AlertServices alertServices, JavaFxRunner javaFxRunner) {
    super(messageConfig, ChatDisconnectRequestDto.class);
    this.musicianService = musicianService;
    this.chatSession = chatSession;
    this.alertServices = alertServices;
    this.javaFxRunner = javaFxRunner;
  }

  public void process() {
    ChatDisconnectRequestDto disconnectRequest = getDto();

    Musician musician = musicianService.getMusician(disconnectRequest.getFromId());
    ChatSession session = chatSession.getSession(musician);
    if (session != null) {
      // The session update is queued on the JavaFX runner, while the alert below is requested
      // directly from this method.
      javaFxRunner.runLater(session::receiveChatDisconnect);
    }

    // The alert does not depend on a session existing. For example, a call refused with
    // UNSUPPORTED_FEATURE before any session was found still informs the user. A null reason shows
    // nothing.
    DisconnectReason reason = disconnectRequest.getReason();
    if (reason != null) {
      // Only USER_DISCONNECT and UNSUPPORTED_FEATURE produce a message; any other reason value
      // falls through the switch without an alert.
      switch (reason) {
        case USER_DISCONNECT:
          showDisconnectAlert(String.format("%s ended call.", musician.getName()));
          break;
        case UNSUPPORTED_FEATURE:
          showDisconnectAlert(String.format("%s does not have the Video Chat feature.", musician.getName()));
          break;
      }
    }
  }

  private void showDisconnectAlert(String alertMessage) {
    alertServices.showPopUpInMain("Chat Ended", alertMessage, Alert.AlertType.INFORMATION);
  }

  @Override
  public String getMessageType() {
    return ClientMessages.CHAT_DISCONNECT.name();
  }
}
