/*
 * Specialises the audio overview display to owner audio track parts and owner audio takes, adding
 * no behaviour. All arguments go unchanged to the base constructor, which creates the shared play
 * display and binds the pane width.
 */
package com.obletor.app.ui.view.overview;

import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.wave.AudioDisplayInjectory;
import com.obletor.app.ui.view.wave.AudioTakeVisualizerInjectory;

public class OverviewOwnerAudioTrackPartDisplay
        extends OverviewAudioTrackPartDisplay<OwnerAudioTrackPart, OwnerAudioTake> {

    /**
     * The order of arguments matches the base constructor.
     */
    public OverviewOwnerAudioTrackPartDisplay(AudioAnimationPane animationPane, OwnerAudioTrackPart audioTrackPart,
            AudioDisplayInjectory audioDisplayInjectory,
            AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
            AudioConfiguration audioConfiguration,
            LayoutService layoutService) {
        super(animationPane, audioTrackPart, audioDisplayInjectory, audioTakeVisualizerInjectory, audioConfiguration,
                layoutService);
    }
}
