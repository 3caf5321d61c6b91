/*
 * Specialises the audio overview display to remote audio track parts and remote audio takes,
 * adding nothing. The base constructor receives every argument as given and creates the shared
 * play display and the width binding.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.wave.AudioDisplayInjectory;
import com.obletor.app.ui.view.wave.AudioTakeVisualizerInjectory;

public class OverviewRemoteAudioTrackPartDisplay
        extends OverviewAudioTrackPartDisplay<RemoteAudioTrackPart, RemoteAudioTake> {

    /**
     * Argument order follows the base constructor exactly.
     */
    public OverviewRemoteAudioTrackPartDisplay(AudioAnimationPane animationPane, RemoteAudioTrackPart audioTrackPart,
            AudioDisplayInjectory audioDisplayInjectory,
            AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
            AudioConfiguration audioConfiguration,
            LayoutService layoutService) {
        super(animationPane, audioTrackPart, audioDisplayInjectory, audioTakeVisualizerInjectory, audioConfiguration,
                layoutService);
    }
}
