/*
 * Draws the current take of the part now playing, plus measure markers for that part. Each public
 * entry point looks up the track part by the location's part id and then its current take. If
 * either is absent, the shared play display is cleared. Found takes go to a visualizer cached by
 * take id, so repeated calls for one take reuse a single visualizer over its whole buffers.
 * updatePositions moves the play position, stopPositions clears the motion layer, and
 * showPositions draws the markers and the whole take.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.buffer.VisualAudioBuffer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.common.MeasureMarkerDisplay;

public class TrackCurrentAudioDisplay extends AbstractTrackAudioDisplay {

    private final MeasureMarkerDisplay measureMarkerDisplay;

    public TrackCurrentAudioDisplay(AudioAnimationPane audioAnimationPane,
                                    MeasureMarkerPane measureMarkerPane,
                                    AudioTrack<?, ?> ownerAudioTrack,
                                    AudioDisplayInjectory audioDisplayInjectory,
                                    AudioTakeVisualizerInjectory audioTakeVisualizerInjectory,
                                    AudioConfiguration audioConfiguration,
                                    LayoutService layoutService) {
        super(audioAnimationPane, ownerAudioTrack, audioDisplayInjectory, audioTakeVisualizerInjectory, audioConfiguration,
                layoutService);
        // The marker display is created from the same display factory as the waveform and lives as
        // long as this display.
        this.measureMarkerDisplay = audioDisplayInjectory.createMeasureMarkerDisplay(measureMarkerPane);

        // The binding keeps the marker pane exactly as wide as the layout's third column, even
        // when that column resizes.
        measureMarkerPane.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
    }

    public void updatePositions(PartLocation partLocation) {
        ownerAudioTrack.getTrackPartByPartIdOptionally(partLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(t -> displayTake(t, partLocation), this::clearTake);
    }

    public void stopPositions(PartLocation partLocation) {
        ownerAudioTrack.getTrackPartByPartIdOptionally(partLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(this::stopTake, this::clearTake);
    }

    public void showPositions(PartLocation partLocation) {
        // Markers are drawn before the take lookup, so they appear even when the part has no take
        // and the waveform is cleared.
        measureMarkerDisplay.showMarkers(partLocation);
        ownerAudioTrack.getTrackPartByPartIdOptionally(partLocation.getPartId())
                .flatMap(TrackPart::getCurrentTakeOptionally)
                .ifPresentOrElse(this::showTake, this::clearTake);
    }

    void displayTake(AudioTake take, PartLocation partLocation) {
        AudioTakeVisualizer audioTakeVisualizer = getTakeVisualizer(take);

        int startPosition = partLocation.getPosition();
        // The end is an exclusive bound derived from the location. For example, position 1000 with
        // length 256 gives 1256.
        int endPosition = startPosition + partLocation.getLength();
        audioTakeVisualizer.position(startPosition, endPosition);
    }

    void stopTake(AudioTake take) {
        AudioTakeVisualizer audioTakeVisualizer = getTakeVisualizer(take);
        audioTakeVisualizer.clearMotionLayer();
    }

    void showTake(AudioTake take) {
        AudioTakeVisualizer audioTakeVisualizer = getTakeVisualizer(take);
        audioTakeVisualizer.displayTake();
    }

    private void clearTake() {
        playAudioDisplay.clearDisplay();
    }

    private AudioTakeVisualizer getTakeVisualizer(AudioTake take) {
        // The key is the take id alone, because this visualizer covers the full take buffers. The
        // next and previous displays pass explicit ranges instead.
        AudioTakeVisualizer audioTakeVisualizer = visualizerCache.computeIfAbsent(take.getId(),
                k -> createLoopedBufferVisualizer(take));
        return audioTakeVisualizer;
    }

    private AudioTakeVisualizer createLoopedBufferVisualizer(AudioTake take) {
        // The take's output buffers are handed over with no range or offset, so the visualizer
        // sees the whole recording.
        VisualAudioBuffer[] audioBuffers = take.getTrackOutputBuffers();
        AudioTakeVisualizer audioTakeVisualizer = audioTakeVisualizerInjectory
                .createAudioTakeVisualizer(playAudioDisplay, audioBuffers);
        return audioTakeVisualizer;
    }
}
