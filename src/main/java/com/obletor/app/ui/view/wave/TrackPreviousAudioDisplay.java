/*
 * Draws the take of the part that came before the current one, as the overlap that runs past the
 * previous body end into the current part. The visualizer is looked up, and created if needed, on
 * every update. It is positioned only while the previous location is in range. Cached visualizers
 * are keyed by take id followed by current part id. The range and view are derived from both
 * parts' body and tail positions plus the crossfade length.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.buffer.VisualAudioBuffer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.LayoutService;

public class TrackPreviousAudioDisplay extends TrackNonCurrentAudioDisplay {

    public TrackPreviousAudioDisplay(AudioAnimationPane audioAnimationPane,
            AudioTrack<?, ?> ownerAudioTrack,
            AudioDisplayInjectory audioDisplayInjectory,
            AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
            AudioConfiguration audioConfiguration,
            Sequencer sequencer,
            LayoutService layoutService) {

        super(audioAnimationPane, ownerAudioTrack, audioDisplayInjectory, audioTakeVisualizerInjectory, sequencer,
                audioConfiguration, layoutService);
    }

    @Override
    protected void displayTake(AudioTake take, PartLocation currentLocation, PartLocation previousLocation) {
        SequencedPart previousPart = previousLocation.getPart();
        SequencedPart currentPart = currentLocation.getPart();
        // The lookup runs before the range check, so a visualizer is created and cached even for
        // an out-of-range location.
        AudioTakeVisualizer audioTakeVisualizer = getTakeVisualizer(take, previousPart, currentPart);

        // An out-of-range location leaves the existing drawing in place and does not clear it.
        if (previousLocation.isInRange()) {
            int startPosition = previousLocation.getPosition();
            int endPosition = startPosition + previousLocation.getLength();
            audioTakeVisualizer.position(startPosition, endPosition);
        }
    }

    @Override
    protected AudioTakeVisualizer getTakeVisualizer(AudioTake take, SequencedPart previousPart,
            SequencedPart currentPart) {
        // Take id comes first here, the reverse of the next display's key order.
        String key = take.getId() + currentPart.getId();
        AudioTakeVisualizer audioTakeVisualizer = visualizerCache.computeIfAbsent(key,
                k -> createLoopedBufferVisualizer(take, previousPart, currentPart));

        return audioTakeVisualizer;
    }

    private AudioTakeVisualizer createLoopedBufferVisualizer(AudioTake take, SequencedPart previousPart,
            SequencedPart currentPart) {
        VisualAudioBuffer[] audioBuffers = take.getTrackOutputBuffers();
        // The range starts at how far the previous body end lies past the current body start. For
        // example, 4000 − 400 gives 3600.
        int rangeStart = previousPart.getBodyEndPosition() - currentPart.getBodyStartPosition();
        // The range ends after the crossfade plus the previous tail end. For example, 100 + 4200
        // gives 4300.
        int rangeEnd = audioConfiguration.getCrossfadeLength() + previousPart.getTailEndPosition();
        // This offset is the negation of rangeStart, so for the numbers above it is −3600.
        int viewOffset = currentPart.getBodyStartPosition() - previousPart.getBodyEndPosition();
        int viewLength = audioConfiguration.getCrossfadeLength() + currentPart.getTailEndPosition();

        AudioTakeVisualizer audioTakeVisualizer = audioTakeVisualizerInjectory.createAudioTakeVisualizer(
                playAudioDisplay, audioBuffers, rangeStart, rangeEnd, viewOffset, viewLength);
        return audioTakeVisualizer;
    }

}
