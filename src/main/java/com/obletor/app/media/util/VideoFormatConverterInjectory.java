/*
 * Builds VideoFormatConverter instances by hand, because each converter needs a
 * ConvertFormatConfig known only at call time as well as its library dependencies. Each call takes
 * values from both providers and returns a new converter with its own scaling context and output
 * frame.
 */
package com.obletor.app.media.util;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.media.libav.AvSwScaleLib;
import com.obletor.app.media.libav.AvUtilLib;

@Singleton
public class VideoFormatConverterInjectory {

    private final Provider<AvUtilLib> avUtilLibProvider;
    private final Provider<AvSwScaleLib> avSwScaleLibProvider;

    @Inject
    public VideoFormatConverterInjectory(Provider<AvUtilLib> avUtilLibProvider,
                                         Provider<AvSwScaleLib> avSwScaleLibProvider) {
        this.avUtilLibProvider = avUtilLibProvider;
        this.avSwScaleLibProvider = avSwScaleLibProvider;
    }

    public VideoFormatConverter createVideoFormatConverter(ConvertFormatConfig build) {
        return new VideoFormatConverter(build,
                avUtilLibProvider.get(),
                avSwScaleLibProvider.get()
                );
    }
}
