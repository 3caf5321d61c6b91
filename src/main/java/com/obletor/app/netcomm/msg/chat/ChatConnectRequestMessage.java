/*
 * Handles an incoming chat call request. process resolves the calling musician from the DTO's
 * fromId and checks whether video chat is available locally. When it is, the peer chat view for
 * the incoming call is opened through the JavaFX runner. Otherwise a disconnect request with
 * reason UNSUPPORTED_FEATURE is sent back to the caller, carrying the local user's id. Its
 * collaborators arrive through the constructor rather than from an injector.
 */
package com.obletor.app.netcomm.msg.chat;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.chat.comm.ChatTransmitService;
import com.obletor.app.chat.comm.ChatTransmitServiceInjectory;
import com.obletor.app.license.FeaturesService;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.controller.chat.ChatAreaController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.dto.chat.ChatConnectRequestDto;
import com.obletor.core.dto.chat.ChatDisconnectRequestDto;
import com.obletor.core.dto.chat.DisconnectReason;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

public class ChatConnectRequestMessage extends DtoReceiveMessage<ChatConnectRequestDto> {
  private final MusicianService musicianService;
  private final ChatAreaController chatAreaController;
  private final FeaturesService featuresService;
  private final ChatTransmitServiceInjectory transmitServiceInjectory;
  private final ProfileStore profileStore;
  private final JavaFxRunner javaFxRunner;

  public ChatConnectRequestMessage(MessageConfig messageConfig,
      MusicianService musicianService, ChatAreaController chatAreaController,
      FeaturesService featuresService, ChatTransmitServiceInjectory transmitServiceInjectory,
      ProfileStore profileStore, JavaFxRunner javaFxRunner) {
    super(messageConfig, ChatConnectRequestDto.class);
    this.musicianService = musicianService;
    this.chatAreaController = chatAreaController;
    this.featuresService = featuresService;
    this.transmitServiceInjectory = transmitServiceInjectory;
    this.profileStore = profileStore;
    this.javaFxRunner = javaFxRunner;
  }

  public void process() {
    ChatConnectRequestDto connectRequest = getDto();
    Musician musician = musicianService.getMusician(connectRequest.getFromId());

    // Only the local feature check decides the reply, and no chat session is looked up or created
    // in this handler.
    if (featuresService.isVideoChatAvailable()) {
      openChatView(musician);
    } else {
      sendChatDisconnect(musician);
    }
  }

  @Override
  public String getMessageType() {
    return ClientMessages.CHAT_CONNECT_REQUEST.name();
  }

  private void openChatView(Musician musician) {
    javaFxRunner.runLater(() -> chatAreaController.openPeerChatViewForIncomingCall(musician));
  }

  /**
   * A transmit service aimed at the calling musician is built for each rejected call, and the
   * refusal goes out through it instead of opening any view.
   */
  private void sendChatDisconnect(Musician musician) {
    ChatTransmitService chatTransmitService =
        transmitServiceInjectory.createChatTransmitService(musician);

    // fromId is the local user's id from the stored profile. A receiving ChatDisconnectMessage
    // looks up that id as the musician and shows the unsupported-feature alert.
    String userId = profileStore.loadUserProfile().getUserId();
    chatTransmitService.sendDisconnectRequest(ChatDisconnectRequestDto.builder()
        .reason(DisconnectReason.UNSUPPORTED_FEATURE)
        .fromId(userId)
        .build());
  }
}
