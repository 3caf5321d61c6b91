/*
 * Guice singleton factory that builds the current, next and previous audio displays for one track
 * lane. The two injected visualizer factories are shared by every display it creates.
 * Configuration, sequencer and layout service come through Providers and are resolved at each
 * create call, so each display receives whatever the provider returns at that moment. Only the
 * current display takes a measure marker pane, and only the next and previous displays take the
 * sequencer.
 */
package com.obletor.app.ui.view.wave;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.services.LayoutService;

@Singleton
public class TrackAudioDisplayInjectory {

    private final AudioDisplayInjectory audioDisplayInjectory;
    private final AudioTakeVisualizerInjectory audioTakeVisualizerInjectory;
    /**
     * These providers are read lazily inside the create methods, so this singleton never holds
     * these objects itself.
     */
    private final Provider<AudioConfiguration> audioConfigurationProvider;
    private final Provider<Sequencer> sequencerProvider;
    private final Provider<LayoutService> layoutServiceProvider;

    @Inject
    public TrackAudioDisplayInjectory(AudioDisplayInjectory audioDisplayInjectory,
                                      AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
                                      Provider<AudioConfiguration> audioConfigurationProvider,
                                      Provider<Sequencer> sequencerProvider,
                                      Provider<LayoutService> layoutServiceProvider) {
        this.audioDisplayInjectory = audioDisplayInjectory;
        this.audioTakeVisualizerInjectory = audioTakeVisualizerInjectory;
        this.audioConfigurationProvider = audioConfigurationProvider;
        this.sequencerProvider = sequencerProvider;
        this.layoutServiceProvider = layoutServiceProvider;
    }

    /**
     * Builds the lane for the part now playing, together with the measure marker pane that this
     * display binds and fills.
     */
    public TrackCurrentAudioDisplay createTrackCurrentAudioDisplay(AudioAnimationPane audioAnimationPane,
                                                                   MeasureMarkerPane measureMarkerPane,
                                                                   AudioTrack<?, ?> ownerAudioTrack) {
        return new TrackCurrentAudioDisplay(audioAnimationPane, measureMarkerPane, ownerAudioTrack, audioDisplayInjectory,
                audioTakeVisualizerInjectory, audioConfigurationProvider.get(), layoutServiceProvider.get());
    }

    /**
     * Builds the lane for the part that follows. The configuration and sequencer are passed in the
     * order the constructor expects them, configuration first.
     */
    public TrackNextAudioDisplay createTrackNextAudioDisplay(AudioAnimationPane audioAnimationPane,
                                                             AudioTrack<?, ?> ownerAudioTrack) {
        return new TrackNextAudioDisplay(audioAnimationPane, ownerAudioTrack, audioDisplayInjectory,
                audioTakeVisualizerInjectory, audioConfigurationProvider.get(), sequencerProvider.get(), layoutServiceProvider.get());
    }

    /**
     * Builds the lane for the part that came before. The argument order matches
     * createTrackNextAudioDisplay, so the two constructors take the same parameters.
     */
    public TrackPreviousAudioDisplay createTrackPreviousAudioDisplay(AudioAnimationPane audioAnimationPane,
                                                                     AudioTrack<?, ?> ownerAudioTrack) {
        return new TrackPreviousAudioDisplay(audioAnimationPane, ownerAudioTrack, audioDisplayInjectory,
                audioTakeVisualizerInjectory, audioConfigurationProvider.get(), sequencerProvider.get(),
                layoutServiceProvider.get());
    }

}
