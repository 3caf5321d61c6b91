package com.obletor.app.audio.export;

import com.obletor.app.audio.common.AbstractOutputChannel;
import com.obletor.app.audio.common.OutputChannel;

import java.nio.ByteBuffer;

/**
 * Special case for the export of mixes.
 */
public class MixOutputChannel extends AbstractOutputChannel {

    /**
     * Takes over the name and writer of the given channel.
     */
    public MixOutputChannel(final OutputChannel outputChannel) {
        super(outputChannel.getName(), outputChannel.getAudioWriter());
    }

    @Override
    public ByteBuffer getByteBuffer() {
        //not an actual AudioDriver, so no byte buffer is used.
        return null;
    }
}
