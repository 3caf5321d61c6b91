/*
 * Turns an incoming chat video frame into a VideoFrameDto and passes it to the chat receive
 * service. It pairs the frame info from the message DTO with the first payload buffer as the frame
 * data.
 */
package com.obletor.app.netcomm.msg.chat;

import com.google.inject.Injector;
import com.obletor.app.chat.comm.ChatReceiveService;
import com.obletor.core.dto.chat.VideoFrameDto;
import com.obletor.core.dto.chat.VideoFrameInfoDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

import java.nio.ByteBuffer;

public class ChatVideoFrameMessage extends DtoReceiveMessage<VideoFrameInfoDto> {
  private final ChatReceiveService chatReceiveService;

  public ChatVideoFrameMessage(MessageConfig messageConfig, Injector injector) {
    super(messageConfig, VideoFrameInfoDto.class);
    // The receive service is taken from the Guice injector once, at construction, and reused for
    // each frame.
    this.chatReceiveService = injector.getInstance(ChatReceiveService.class);
  }

  public void process() {
    // The frame data must sit in the first payload buffer; only index 0 is read.
    ByteBuffer[] payload = getPayload();
    VideoFrameInfoDto videoFrameInfo = getDto();

    VideoFrameDto videoFrameDto = VideoFrameDto.builder()
        .byteBuffer(payload[0])
        .info(videoFrameInfo)
        .build();

    chatReceiveService.receiveVideoFrame(videoFrameDto);
  }

  @Override
  public String getMessageType() {
    return ClientMessages.CHAT_VIDEO_FRAME.name();
  }
}
