/*
 * Drives one chat between the local user and a remote musician through an observable status:
 * DISCONNECTED, then CONNECTING after an outgoing request or INCOMING_CALL after an incoming one,
 * then CONNECTED once accepted. The constructor starts the video and audio controls with only the
 * self view shown, and transmit and receive are switched on only on reaching CONNECTED. Every
 * disconnect path runs through closeSession, which marks the status, drops the session from
 * ChatSessions and sends a disconnect message to the peer before shutting the controls down.
 */
package com.obletor.app.chat.session;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.chat.comm.ChatTransmitService;
import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.peer.connect.PeerConnectionException;
import com.obletor.app.ui.controller.chat.ChatAudioControl;
import com.obletor.app.ui.controller.chat.ChatAudioControlInjectory;
import com.obletor.app.ui.controller.chat.ChatVideoControl;
import com.obletor.app.ui.controller.chat.ChatVideoControlInjectory;
import com.obletor.core.dto.chat.ChatConnectAcceptDto;
import com.obletor.core.dto.chat.ChatConnectRequestDto;
import com.obletor.core.dto.chat.ChatDisconnectRequestDto;
import com.obletor.core.dto.chat.DisconnectReason;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.ImageView;

import lombok.extern.slf4j.Slf4j;

/**
 * ChatSession represents a one-to-one video, audio chat session between the app instance user and
 * a given chat partner.
 */
@Slf4j
public class ChatSession {

  private final ChatVideoControl chatVideoControl;
  private final ChatAudioControl chatAudioControl;
  private final ChatTransmitService transmitService;
  private final ChatSessions chatSessions;
  private final Musician musician;
  private final String localUserId;
  /**
   * Starts DISCONNECTED; the listener added in the constructor rings the incoming-call alert while
   * the status is INCOMING_CALL.
   */
  private final ObjectProperty<ChatStatus> chatStatus = new SimpleObjectProperty<>(
      ChatStatus.DISCONNECTED);

  public ChatSession(Musician musician, ImageView selfView, ImageView chatView,
                     ChatSessions chatSessions,
                     ProfileStore profileStore,
                     ChatVideoControlInjectory videoControlInjectory,
                     ChatAudioControlInjectory audioControlInjectory,
                     ChatTransmitService transmitService) {

    this.musician = musician;
    this.transmitService = transmitService;
    // Read once here and sent as fromId on every request, accept and disconnect this session
    // sends.
    this.localUserId = profileStore.loadUserProfile().getUserId();
    this.chatSessions = chatSessions;

    this.chatVideoControl = videoControlInjectory.createChatVideoControl(musician, selfView, chatView);
    this.chatVideoControl.selfDisplayEnabled(true);
    this.chatVideoControl.start();

    this.chatAudioControl = audioControlInjectory.createChatAudioControl(musician);
    this.chatAudioControl.start();

    // Starts the alert on entering INCOMING_CALL and stops it on leaving it, whether by accepting
    // or by closeSession setting DISCONNECTED.
    this.chatStatus.addListener((observable, oldStatus, newStatus) -> {
      if (newStatus.equals(ChatStatus.INCOMING_CALL)) {
        chatAudioControl.startIncomingCallAlert();
      } else if (oldStatus.equals(ChatStatus.INCOMING_CALL)) {
        chatAudioControl.stopIncomingCallAlert();
      }
    });
  }

  public void sendChatRequest() {

    ChatConnectRequestDto chatConnectRequest = ChatConnectRequestDto.builder()
        .fromId(localUserId)
        .build();

    try {
      transmitService.sendConnectRequest(chatConnectRequest);
      // Status moves to CONNECTING only after the send returns; if the peer connection throws, the
      // status stays as it was and the failure is only logged.
      this.chatStatus.set(ChatStatus.CONNECTING);

    } catch (PeerConnectionException e) {
      log.debug("Peer Connection failed to send chat connect request.", e);
    }
  }

  public ChatStatus getChatStatus() {
    return this.chatStatus.getValue();
  }

  public ObjectProperty<ChatStatus> chatStatus() {
    return this.chatStatus;
  }

  public void receiveChatConnectAccept() {
    // An accept counts only after our own request went out; in any other state a late or duplicate
    // accept does nothing.
    if (this.chatStatus.get() != ChatStatus.CONNECTING) {
      return;
    }

    this.chatStatus.set(ChatStatus.CONNECTED);

    this.chatVideoControl.transmitEnabled(true);
    this.chatVideoControl.receiveEnabled(true);
    this.chatAudioControl.transmitEnabled(true);
    this.chatAudioControl.receivedEnabled(true);
  }

  public void userDisconnect() {
    closeSession(DisconnectReason.USER_DISCONNECT);
  }

  public void systemDisconnect() {
    closeSession(DisconnectReason.SYSTEM_DISCONNECT);
  }

  /**
   * A disconnect from the peer is handled as a system disconnect, which also sends a
   * SYSTEM_DISCONNECT message back to the peer.
   */
  public void receiveChatDisconnect() {
    systemDisconnect();

  }

  private void close(DisconnectReason disconnectReason) {

    sendDisconnectMessage(disconnectReason);
    stopTransmitReceive();
    closeAudioAndVideoControl();
  }

  public String getUserId() {
    return this.musician.getId();
  }

  public Musician getMusician() {
    return this.musician;
  }

  public void receiveChatConnectRequest() {
    this.chatStatus.set(ChatStatus.INCOMING_CALL);
  }

  public void acceptIncomingCall() {

    // Accepting works from INCOMING_CALL or CONNECTING; from any other state nothing changes and
    // no accept is sent.
    if ((this.chatStatus.get() != ChatStatus.INCOMING_CALL)
        && (this.chatStatus.get() != ChatStatus.CONNECTING)) {
      return;
    }

    // Streams are enabled and the status set to CONNECTED before the accept is sent to the peer.
    this.chatVideoControl.transmitEnabled(true);
    this.chatVideoControl.receiveEnabled(true);
    this.chatAudioControl.transmitEnabled(true);
    this.chatAudioControl.receivedEnabled(true);

    this.chatStatus.set(ChatStatus.CONNECTED);

    ChatConnectAcceptDto connectAccept = ChatConnectAcceptDto.builder()
        .fromId(this.localUserId)
        .build();

    transmitService.sendConnectAccept(connectAccept);

  }

  private void closeAudioAndVideoControl() {
    chatAudioControl.stop();
    chatAudioControl.close();

    chatVideoControl.stop();
    chatVideoControl.close();
  }

  private void sendDisconnectMessage(DisconnectReason reason) {
    ChatDisconnectRequestDto disconnectDto = ChatDisconnectRequestDto.builder()
        .fromId(localUserId)
        .reason(reason)
        .build();

    transmitService.sendDisconnectRequest(disconnectDto);
  }

  private void stopTransmitReceive() {
    this.chatVideoControl.transmitEnabled(false);
    this.chatVideoControl.receiveEnabled(false);
    this.chatAudioControl.transmitEnabled(false);
    this.chatAudioControl.receivedEnabled(false);
  }

  private void closeSession(DisconnectReason disconnectReason) {
    // Setting DISCONNECTED first stops any incoming-call alert through the status listener;
    // removal uses the remote user id, the same key ChatSessions registers the session under.
    this.chatStatus.set(ChatStatus.DISCONNECTED);
    chatSessions.closeSession(getUserId());
    close(disconnectReason);
  }
  
}
