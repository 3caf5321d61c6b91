/*
 * Immutable pairing of frame info with the frame's raw video bytes in a ByteBuffer.
 */
package com.obletor.core.dto.chat;

import java.nio.ByteBuffer;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class VideoFrameDto {

    private final VideoFrameInfoDto info;
    private final ByteBuffer byteBuffer;

}
