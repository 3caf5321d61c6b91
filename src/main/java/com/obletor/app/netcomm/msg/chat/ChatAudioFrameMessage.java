/*
 * Turns an incoming chat audio frame into an AudioFrameDto and hands it to the chat receive
 * service. The frame's metadata comes from the message DTO, and its audio bytes come from the
 * first payload buffer.
 */
package com.obletor.app.netcomm.msg.chat;

import com.google.inject.Injector;
import com.obletor.app.chat.comm.ChatReceiveService;
import com.obletor.core.dto.chat.AudioFrameDto;
import com.obletor.core.dto.chat.AudioFrameInfoDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

import java.nio.ByteBuffer;

public class ChatAudioFrameMessage extends DtoReceiveMessage<AudioFrameInfoDto> {
  private final ChatReceiveService chatReceiveService;

  public ChatAudioFrameMessage(MessageConfig messageConfig, Injector injector) {
    super(messageConfig, AudioFrameInfoDto.class);
    // The receive service is fetched from the Guice injector once, when this message object is
    // built, and then used for every processed frame.
    this.chatReceiveService = injector.getInstance(ChatReceiveService.class);
  }

  public void process() {
    // Only payload[0] is read, so the audio bytes must be in the first buffer.
    ByteBuffer[] payload = getPayload();
    AudioFrameInfoDto audioFrameInfo = getDto();

    AudioFrameDto audioFrameDto = AudioFrameDto.builder()
        .byteBuffer(payload[0])
        .info(audioFrameInfo)
        .build();

    chatReceiveService.receiveAudioFrame(audioFrameDto);
  }

  @Override
  public String getMessageType() {
    return ClientMessages.CHAT_AUDIO_FRAME.name();
  }
}
