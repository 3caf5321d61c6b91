package com.obletor.app.chat.comm;

import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.peer.connect.PeerComm;
import com.obletor.app.netcomm.peer.connect.PeerConnect;
import com.obletor.core.dto.chat.AudioFrameDto;
import com.obletor.core.dto.chat.ChatConnectAcceptDto;
import com.obletor.core.dto.chat.ChatConnectRequestDto;
import com.obletor.core.dto.chat.ChatDisconnectRequestDto;
import com.obletor.core.dto.chat.VideoFrameDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DeliveryMode;
import com.obletor.core.netcomm.msg.SendMessage;

import java.nio.ByteBuffer;

/**
 * Chat Session Transmit Service.
 */
public class ChatTransmitService {

  /**
   * Resolved once in the constructor, so this service sends only to the one musician it was built
   * for.
   */
  private final PeerConnect peerConnect;

  /**
   * ChatTransmitService constructor.
   *
   * @param musician the musician on the opposite end of the chat session.
   * @param peerComm the peer comm class used to obtain the PeerConnect.
   */
  public ChatTransmitService(Musician musician, PeerComm peerComm) {
    this.peerConnect = peerComm.getPeerConnect(musician);
  }

  /**
   * Transmit a VideoFrame from the local webcam to the remote peer.
   *
   * @param videoFrame the video frame info and image buffer transmitted to the remote peer.
   */
  public void transmit(VideoFrameDto videoFrame) {
    // The frame info travels as the dto and the image bytes as a separate data buffer, using
    // STREAM delivery.
    SendMessage sendMessage = SendMessage.createSendMessage()
        .type(ClientMessages.CHAT_VIDEO_FRAME.name())
        .dto(videoFrame.getInfo())
        .dataBuffers(new ByteBuffer[] {videoFrame.getByteBuffer()})
        .deliveryMode(DeliveryMode.STREAM)
        .build();

    // Frames and the disconnect message use this two-argument form with false. The connect request
    // and accept use the single-argument form.
    peerConnect.sendMessage(sendMessage, false);
  }

  /**
   * Transmit a AudioFrame to the remote peer.
   *
   * @param audioFrame the audio frame info and audio buffer transmitted to the remote peer.
   */
  public void transmit(AudioFrameDto audioFrame) {
    SendMessage sendMessage = SendMessage.createSendMessage()
        .type(ClientMessages.CHAT_AUDIO_FRAME.name())
        .dto(audioFrame.getInfo())
        .dataBuffers(new ByteBuffer[] {audioFrame.getByteBuffer()})
        .deliveryMode(DeliveryMode.STREAM)
        .build();

    peerConnect.sendMessage(sendMessage, false);
  }

  /**
   * Send the chat connect request to the opposite peer.
   *
   * @param requestDto the dto containing the chat session request info.
   */
  public void sendConnectRequest(ChatConnectRequestDto requestDto) {
    // Only a dto is sent here, with no data buffers and no explicit delivery mode.
    // ChatSession.sendChatRequest catches the PeerConnectionException this send can throw.
    SendMessage sendMessage = SendMessage.createSendMessage()
        .type(ClientMessages.CHAT_CONNECT_REQUEST.name())
        .dto(requestDto)
        .build();

    peerConnect.sendMessage(sendMessage);
  }

  /**
   * Send the chat connect accept to the opposite peer.
   *
   * @param acceptDto the dto containing the chat connect acceptance info.
   */
  public void sendConnectAccept(ChatConnectAcceptDto acceptDto) {
    SendMessage sendMessage = SendMessage.createSendMessage()
        .type(ClientMessages.CHAT_CONNECT_ACCEPT.name())
        .dto(acceptDto)
        .build();

    peerConnect.sendMessage(sendMessage);
  }

  /**
   * Send chat disconnect message to the opposite peer. A reason can be specified as to why the
   * chat session is terminating.
   *
   * @param disconnectDto the dto containing the chat disconnect info.
   */
  public void sendDisconnectRequest(ChatDisconnectRequestDto disconnectDto) {
    SendMessage sendMessage = SendMessage.createSendMessage()
        .type(ClientMessages.CHAT_DISCONNECT.name())
        .dto(disconnectDto)
        .build();

    // Called from ChatSession after the session has already been removed from ChatSessions.
    peerConnect.sendMessage(sendMessage, false);
  }
}
