/*
 * Immutable pairing of frame info with the frame's raw audio bytes in a ByteBuffer.
 */
package com.obletor.core.dto.chat;

import java.nio.ByteBuffer;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class AudioFrameDto {

    private final AudioFrameInfoDto info;
    private final ByteBuffer byteBuffer;

}
