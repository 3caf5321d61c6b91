/*
 * Creates the four overview track-part view types from an FXML resource that is already loaded and
 * the track part it shows. Each view gets the shared OverviewTrackPartDisplayInjectory, so it can
 * build its matching display, and a JavaFxRunner fetched from the provider at creation. As a
 * singleton it keeps no per-view state, and every call returns a new view. OverviewViewLoader
 * loads the resource before calling here and registers the returned view afterwards.
 */
package com.obletor.app.ui.view.overview;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.ui.controller.overview.OverviewOwnerAudioTrackPartController;
import com.obletor.app.ui.controller.overview.OverviewOwnerMidiTrackPartController;
import com.obletor.app.ui.controller.overview.OverviewRemoteAudioTrackPartController;
import com.obletor.app.ui.controller.overview.OverviewRemoteMidiTrackPartController;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ViewResource;

@Singleton
public class OverviewViewInjectory {

    private final OverviewTrackPartDisplayInjectory displayInjectory;
    /**
     * A Provider, so the runner is obtained per created view rather than fixed at construction.
     */
    private final Provider<JavaFxRunner> javaFxRunnerProvider;

    @Inject
    public OverviewViewInjectory(OverviewTrackPartDisplayInjectory displayInjectory,
                                 Provider<JavaFxRunner> javaFxRunnerProvider) {
        this.displayInjectory = displayInjectory;
        this.javaFxRunnerProvider = javaFxRunnerProvider;
    }

    /**
     * The generic types require an AudioAnimationPane root and an owner audio controller, matching
     * the FXML loaded for this kind of part.
     */
    public OverviewOwnerAudioTrackPartView createOverviewOwnerAudioTrackPartView(final ViewResource<AudioAnimationPane, OverviewOwnerAudioTrackPartController> viewResource,
                                                                                 final OwnerAudioTrackPart trackPart) {
        return new OverviewOwnerAudioTrackPartView(viewResource, trackPart,
                displayInjectory, javaFxRunnerProvider.get());
    }

    /**
     * MIDI views take a resource with a MidiAnimationPane root; otherwise built the same way as
     * the audio view.
     */
    public OverviewOwnerMidiTrackPartView createOverviewOwnerMidiTrackPartView(final ViewResource<MidiAnimationPane, OverviewOwnerMidiTrackPartController> viewResource,
                                                                               final OwnerMidiTrackPart trackPart) {
        return new OverviewOwnerMidiTrackPartView(viewResource, trackPart,
                displayInjectory, javaFxRunnerProvider.get());
    }

    /**
     * Remote audio variant; the resource must carry the remote audio controller type.
     */
    public OverviewRemoteAudioTrackPartView createOverviewRemoteAudioTrackPartView(final ViewResource<AudioAnimationPane, OverviewRemoteAudioTrackPartController> viewResource,
                                                                                 final RemoteAudioTrackPart trackPart) {
        return new OverviewRemoteAudioTrackPartView(viewResource, trackPart,
                displayInjectory, javaFxRunnerProvider.get());
    }

    /**
     * Remote MIDI variant; the same display injectory serves all four view kinds.
     */
    public OverviewRemoteMidiTrackPartView createOverviewRemoteMidiTrackPartView(final ViewResource<MidiAnimationPane, OverviewRemoteMidiTrackPartController> viewResource,
                                                                               final RemoteMidiTrackPart trackPart) {
        return new OverviewRemoteMidiTrackPartView(viewResource, trackPart,
                displayInjectory, javaFxRunnerProvider.get());
    }
}
