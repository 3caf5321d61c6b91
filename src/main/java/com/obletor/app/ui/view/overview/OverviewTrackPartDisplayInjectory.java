/*
 * Builds the display objects for the four overview track-part kinds (owner or remote, audio or
 * MIDI), giving each the shared sub-injectories it holds plus objects fetched from its two
 * providers at creation time. Guice makes one instance and injects the four injectories directly,
 * while AudioConfiguration and LayoutService come through Providers, so they are resolved on each
 * create call rather than once in the constructor. Callers pick audio or MIDI by method name and
 * owner or remote by the static type of the track part, since each name is overloaded.
 */
package com.obletor.app.ui.view.overview;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.midi.MidiDisplayInjectory;
import com.obletor.app.ui.view.midi.MidiTakeVisualizerInjectory;
import com.obletor.app.ui.view.wave.AudioDisplayInjectory;
import com.obletor.app.ui.view.wave.AudioTakeVisualizerInjectory;

@Singleton
public class OverviewTrackPartDisplayInjectory {

    private final AudioDisplayInjectory audioDisplayInjectory;
    private final AudioTakeVisualizerInjectory audioTakeVisualizerInjectory;
    private final MidiDisplayInjectory midiDisplayInjectory;
    private final MidiTakeVisualizerInjectory midiTakeVisualizerInjectory;

    /**
     * Looked up through Providers on every create call; whether each get() returns the same object
     * depends on how the type is bound in Guice.
     */
    private final Provider<AudioConfiguration> audioConfigurationProvider;
    private final Provider<LayoutService> layoutServiceProvider;

    @Inject
    public OverviewTrackPartDisplayInjectory(AudioDisplayInjectory audioDisplayInjectory,
                                             AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
                                             MidiDisplayInjectory midiDisplayInjectory,
                                             MidiTakeVisualizerInjectory midiTakeVisualizerInjectory,
                                             Provider<AudioConfiguration> audioConfigurationProvider,
                                             Provider<LayoutService> layoutServiceProvider) {
        this.audioDisplayInjectory = audioDisplayInjectory;
        this.audioTakeVisualizerInjectory = audioTakeVisualizerInjectory;
        this.midiDisplayInjectory = midiDisplayInjectory;
        this.midiTakeVisualizerInjectory = midiTakeVisualizerInjectory;
        this.audioConfigurationProvider = audioConfigurationProvider;
        this.layoutServiceProvider = layoutServiceProvider;
    }

    /**
     * Owner audio variant; audio displays also receive an AudioConfiguration, which the MIDI
     * displays below do not.
     */
    public OverviewOwnerAudioTrackPartDisplay createTrackAudioDisplay(final AudioAnimationPane animationPane,
                                                                      final OwnerAudioTrackPart trackPart) {
        return new OverviewOwnerAudioTrackPartDisplay(
                animationPane, trackPart,
                audioDisplayInjectory,
                audioTakeVisualizerInjectory,
                audioConfigurationProvider.get(),
                layoutServiceProvider.get());
    }

    /**
     * Overloaded with the remote MIDI method; Java picks the overload at compile time from the
     * declared type of trackPart.
     */
    public OverviewOwnerMidiTrackPartDisplay createTrackMidiDisplay(final MidiAnimationPane animationPane,
                                                                    final OwnerMidiTrackPart trackPart) {
        return new OverviewOwnerMidiTrackPartDisplay(
                animationPane, trackPart,
                midiDisplayInjectory,
                midiTakeVisualizerInjectory,
                layoutServiceProvider.get());
    }

    /**
     * Same arguments as the owner audio display, but it builds the remote display class for a
     * RemoteAudioTrackPart.
     */
    public OverviewRemoteAudioTrackPartDisplay createTrackAudioDisplay(final AudioAnimationPane animationPane,
                                                                      final RemoteAudioTrackPart trackPart) {
        return new OverviewRemoteAudioTrackPartDisplay(
                animationPane, trackPart,
                audioDisplayInjectory,
                audioTakeVisualizerInjectory,
                audioConfigurationProvider.get(),
                layoutServiceProvider.get());
    }

    /**
     * Remote MIDI variant; like the owner MIDI one, it needs only the MIDI injectories and a
     * LayoutService.
     */
    public OverviewRemoteMidiTrackPartDisplay createTrackMidiDisplay(final MidiAnimationPane animationPane,
                                                                     final RemoteMidiTrackPart trackPart) {
        return new OverviewRemoteMidiTrackPartDisplay(
                animationPane, trackPart,
                midiDisplayInjectory,
                midiTakeVisualizerInjectory,
                layoutServiceProvider.get());
    }
}
