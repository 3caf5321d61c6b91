/*
 * Guice singleton that builds FrameToImageConverter instances, each with its own MJPEG encoder and
 * format converter. The libav wrappers are held as Providers and fetched on each create call, so
 * every converter gets whatever instance the injector supplies at that moment.
 */
package com.obletor.app.media.util;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.media.libav.AvCodecLib;
import com.obletor.app.media.libav.AvUtilLib;

@Singleton
public class FrameToImageInjectory {
    private final Provider<AvUtilLib> avUtilLibProvider;
    private final Provider<AvCodecLib> avCodecLibProvider;
    private final VideoFormatConverterInjectory videoFormatConverterInjectory;

    @Inject
    public FrameToImageInjectory(Provider<AvUtilLib> avUtilLibProvider,
                                 Provider<AvCodecLib> avCodecLibProvider,
                                 VideoFormatConverterInjectory videoFormatConverterInjectory) {
        this.avUtilLibProvider = avUtilLibProvider;
        this.avCodecLibProvider = avCodecLibProvider;
        this.videoFormatConverterInjectory = videoFormatConverterInjectory;
    }

    /**
     * The config is passed through unchanged; the converter itself overrides the destination
     * format.
     */
    public FrameToImageConverter createFrameToImageConverter(ConvertFormatConfig build) {
        return new FrameToImageConverter(build,
                avUtilLibProvider.get(),
                avCodecLibProvider.get(),
                videoFormatConverterInjectory);
    }
}
