package com.obletor.app.media.codec;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Builder-aware configuration for stream selection when using MultiStreamDecoder.
 * <p>
 * Contains the desired media type (audio/video/etc) used when selecting streams
 * from a demuxed container.
 */
@SuperBuilder
@Getter
public class StreamDecoderConfig {
    /**
     * This value is passed unchanged to findBestStream as the media type to select.
     */
    private final int mediaType;

}
