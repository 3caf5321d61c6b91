/*
 * Common base for channels: a name that ChannelMapper uses as its lookup key, and the raw byte
 * buffer exchanged with the device.
 */
package com.obletor.app.audio.common;

import java.nio.ByteBuffer;

public interface Channel {
    String getName();

    ByteBuffer getByteBuffer();
}
