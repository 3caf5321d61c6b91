/*
 * Draws the take of the part that follows the current one, as the crossfade window that leads into
 * it. Nothing is drawn until the next location is in range. The whole take is then displayed and
 * the play position set. Visualizers are cached per pairing of current part and take, and each
 * carries a range and view placement derived from the two parts' body and tail positions plus the
 * crossfade length.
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

public class TrackNextAudioDisplay extends TrackNonCurrentAudioDisplay {

    public TrackNextAudioDisplay(AudioAnimationPane audioAnimationPane,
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
    protected void displayTake(AudioTake take, PartLocation currentLocation, PartLocation nextLocation) {
        // An out-of-range next location leaves the lane untouched: nothing is cleared and nothing
        // is drawn.
        if (nextLocation.isInRange()) {
            SequencedPart nextPart = nextLocation.getPart();
            SequencedPart currentPart = currentLocation.getPart();
            int startPosition = nextLocation.getPosition();
            int endPosition = startPosition + nextLocation.getLength();
            AudioTakeVisualizer audioTakeVisualizer = getTakeVisualizer(take, nextPart, currentPart);
            // The whole take is drawn before the position is set on each update.
            audioTakeVisualizer.displayTake();
            audioTakeVisualizer.position(startPosition, endPosition);
        }
    }

    @Override
    protected AudioTakeVisualizer getTakeVisualizer(AudioTake take, SequencedPart nextPart,
            SequencedPart currentPart) {
        // The current part id comes first in the key, so the same take following two different
        // current parts gets two visualizers.
        String key = currentPart.getId() + take.getId();
        AudioTakeVisualizer audioTakeVisualizer = visualizerCache.computeIfAbsent(key,
                k -> createLoopedBufferVisualizer(take, nextPart, currentPart));

        return audioTakeVisualizer;
    }

    private AudioTakeVisualizer createLoopedBufferVisualizer(AudioTake take, SequencedPart nextPart,
            SequencedPart currentPart) {
        VisualAudioBuffer[] audioBuffers = take.getTrackOutputBuffers();
        int startRange = 0;
        // The range runs from the take's start through crossfade, next body start and current tail
        // length. For example, 100 + 400 + 200 gives 700.
        int rangeEnd = audioConfiguration.getCrossfadeLength() + nextPart.getBodyStartPosition()
                + currentPart.getTailLength();
        // This is the gap between the current body end and the next body start. For example, 4000
        // − 400 gives 3600.
        int viewOffset = currentPart.getBodyEndPosition() - nextPart.getBodyStartPosition();
        // The view spans the crossfade plus the current part's tail end. For example, 100 + 4200
        // gives 4300.
        int viewLength = audioConfiguration.getCrossfadeLength() + currentPart.getTailEndPosition();

        AudioTakeVisualizer audioTakeVisualizer = audioTakeVisualizerInjectory.createAudioTakeVisualizer(
                playAudioDisplay, audioBuffers, startRange, rangeEnd, viewOffset, viewLength);
        return audioTakeVisualizer;
    }

}
