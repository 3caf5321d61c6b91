/*
 * Reacts to a peer accepting a chat call. It resolves the sending musician from the DTO's fromId,
 * looks up that musician's chat session, and, when one exists, accepts the call through the JavaFX
 * runner.
 */
package com.obletor.app.netcomm.msg.chat;

import com.google.inject.Injector;
import com.obletor.app.chat.session.ChatSession;
import com.obletor.app.chat.session.ChatSessions;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.chat.ChatConnectRequestDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ChatConnectAcceptMessage extends DtoReceiveMessage<ChatConnectRequestDto> {
  private final MusicianService musicianService;
  private final ChatSessions chatSession;
  private final JavaFxRunner javaFxRunner;

  public ChatConnectAcceptMessage(MessageConfig messageConfig, Injector injector) {
    super(messageConfig, ChatConnectRequestDto.class);
    this.musicianService = injector.getInstance(MusicianService.class);
    this.chatSession = injector.getInstance(ChatSessions.class);
    this.javaFxRunner = injector.getInstance(JavaFxRunner.class);
  }

  public void process() {
    ChatConnectRequestDto connectRequest = getDto();
    Musician musician = musicianService.getMusician(connectRequest.getFromId());

    ChatSession session = chatSession.getSession(musician);
    // An accept from a musician with no open session is dropped, and no reply is sent.
    if (session != null) {

      // runLater queues the accept instead of running it inline, so process may return before the
      // session has changed.
      javaFxRunner.runLater(() -> session.acceptIncomingCall());
    }
  }

  @Override
  public String getMessageType() {
    return ClientMessages.CHAT_CONNECT_ACCEPT.name();
  }
}
