package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.model.track.common.AllTracks;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerAudioTrackPartRecorder;
import com.obletor.core.util.OptionalAtomicReference;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RecordPositions keeps latency aware recording positions.
 * If latency aware recording positions overlap two parts, the recordings are positioned independently and they
 * are plotted into the two parts before and after the actual part change occurs (crossfade window).
 */
@Singleton
public class RecordPositions {

    private final PartPositioner partPositioner;
    private final AllTracks allTracks;
    private final AudioConfiguration audioConfiguration;
    private final RunState runState;

    private final OptionalAtomicReference<PositionedRecording> currentPartRecording = OptionalAtomicReference.empty();
    private final OptionalAtomicReference<PositionedRecording> previousPartRecording = OptionalAtomicReference.empty();

    @Inject
    public RecordPositions(PartPositioner partPositioner,
                           AllTracks allTracks,
                           RunState runState,
                           AudioConfiguration audioConfiguration) {
        this.partPositioner = partPositioner;
        this.allTracks = allTracks;
        this.runState = runState;
        this.audioConfiguration = audioConfiguration;
    }

    /**
     * When not recording, both recordings are dropped, including a previous one whose take has not
     * been captured yet.
     */
    public void processRecordingsAtPosition() {
        if (runState.isRecording()) {
            partPositioner.getPlayPartLocations().getCurrentPart().ifPresent(this::positionRecordings);
        } else {
            previousPartRecording.clear();
            currentPartRecording.clear();
        }
    }

    /**
     *
     * @param currentPartLocation is the sequencer's part location
     */
    private void positionRecordings(final PartLocation currentPartLocation) {

        // All three lengths are sample counts within the same buffer timeline; newPosition mixes
        // them directly.
        final int bufferLength = audioConfiguration.getBufferLength();
        final int crossfadeLength = audioConfiguration.getCrossfadeLength();
        final int latency = audioConfiguration.getLatency();

        SequencedPart part = currentPartLocation.getPart();
        // allocate the maximum part length.
        // part length includes tail, the part length allocation is just the head length allocation for the next part.
        int partLength = part.getTailEndPosition() + crossfadeLength;

        // Subtracting latency shifts the write point back, so around a part start newPosition is
        // negative until the delayed input reaches the part's zero.
        int newPosition = currentPartLocation.getPosition() - latency; // this provides latency aware positioning

        // True only for the one buffer that contains the latency-shifted part start. For example,
        // position 100, latency 256 and buffer 512 give newPosition -156, and -156 + 512 = 356 >
        // 0.
        if (newPosition <= 0 && (newPosition + bufferLength) > 0) { // new part

            // The recording being replaced becomes the previous one, so it can keep writing into
            // its crossfade area below.
            currentPartRecording.getValue().ifPresentOrElse(previousPartRecording::set, previousPartRecording::clear);

            // Count-off and click demo parts never get a positioned recording, so nothing is
            // recorded or captured for them.
            if (currentPartLocation.isCountOff() || currentPartLocation.isClickDemo()) {
                currentPartRecording.clear();
            } else {

                // prepare for multiple track recording, such that the track input record buffers are allocated once, then
                // multiple recording takes are saved at the same position in the recording array from different parts being played
                // in each case the track input record buffers will be unique to that part.
                Map<String, RecordBuffer[]> trackRecordBuffers = new ConcurrentHashMap<>();
                // prepare the record buffers for armed tracks
                for (OwnerAudioTrack track : allTracks.getOwnerAudioTracks()) {
                    if (track.isArmed()) {

                        // One buffer per track input, each sized for the whole part plus the
                        // crossfade.
                        RecordBuffer[] recordBuffers = allocateNewRecordBuffers(partLength, track.getInputs().size());

                        trackRecordBuffers.put(track.getId(), recordBuffers);

                        OwnerAudioTrackPart trackPart = track.getTrackPartByPartId(currentPartLocation.getPartId());
                        OwnerAudioTrackPartRecorder trackPartRecorder = trackPart.getTrackPartRecorder();
                        trackPartRecorder.setRecordBuffers(recordBuffers);
                    }
                }

                PositionedRecording newPartRecording = new PositionedRecording(
                        currentPartLocation.getPartId(),
                        partLength,
                        trackRecordBuffers);

                // on a part change, the new recording uses the part of the buffer after the part start
                int len = newPosition + bufferLength;
                // With the example above, len is 356: only the samples from the part start to the
                // buffer end belong to the new part.
                newPartRecording.setLength(len);

                // the offset mixes only the required portion of the buffer, which may be an entire buffer
                // or a partial one in the case of a part change position.
                newPartRecording.setPosition(0);
                // An offset of 156 skips the leading samples that still belong to the part before.
                newPartRecording.setOffset(-newPosition);

                currentPartRecording.set(newPartRecording); // this is the first instance of a new positioned recording
            }
        } else { // recording a continuation on the current part, not a part change.

            // position must be adjusted for existing recordings relative to a zero start position.
            currentPartRecording.ifPresent(currentRecording -> {
                int pos;
                // The shifted position has not reached the part start yet, so these samples still
                // belong to the current recording. The position is counted back from its end less
                // the crossfade.
                if ((newPosition + bufferLength) <= 0) { // just a position adjustment due to latency

                    // The recording position is offset by the latency
                    pos = newPosition + currentRecording.getEnd() - crossfadeLength;
                } else {
                    pos = newPosition;
                }

                // in case part length is insufficient, line up the last recording so the rest is limited to present recording length.
                int partSpaceRemaining = currentRecording.getEnd() - newPosition;

                // Near the end of the allocation, the length is cut to the space left, so writes
                // stay inside the record buffers.
                int bufferRemainderLength = Math.min(bufferLength, partSpaceRemaining);

                currentRecording.setLength(bufferRemainderLength);
                currentRecording.setPosition(pos);
                // the buffer's entire length is captured after any position change due to a fixed latency. On a part
                // change the latency sample shift must be added for the new part.
                currentRecording.setOffset(0);
            });
        }

        previousPartRecording.ifPresent(previous -> {

            // instead of ending, a negative position indicates the recording needs to continue,
            // if there is no available buffer length left, then the recording comes to an end.
            // note partition length is allocated to handle continuation of the maximum buffer length.
            if (newPosition - crossfadeLength < 0) { // extend the recording into the crossfade area of the previous part.

                // continue the previous recording
                int pos = newPosition - crossfadeLength;
                // The crossfade area is the last crossfadeLength samples of the previous
                // allocation, so its write position counts back from its end.
                int adj = previous.getEnd() + pos;

                // For example, crossfade 1024, newPosition 356 and buffer 512 give pos -668 and
                // len 512. At newPosition 868, pos is -156 and len is 156. At 1380 the take is
                // captured.
                int len = Math.min(bufferLength, -pos);

                previous.setPosition(adj);
                previous.setLength(len);
                previous.setOffset(0);
            } else {
                // the recording is complete, capture the take for each armed track
                for (OwnerAudioTrack track : allTracks.getOwnerAudioTracks()) {
                    if (track.isArmed()) {
                        RecordBuffer[] recordBuffers = previous.getRecordBuffers(track.getId());
                        track.captureTake(previous.getPartId(), recordBuffers);
                    }
                }
                // Cleared after capture so each take is captured only once.
                previousPartRecording.clear();
            }
        });

    }

    /**
     * The previous recording is listed before the current one when both exist.
     */
    public List<PositionedRecording> getPositionedRecordings() {
        final List<PositionedRecording> positionedRecordings = new ArrayList<>();
        previousPartRecording.ifPresent(positionedRecordings::add);
        currentPartRecording.ifPresent(positionedRecordings::add);
        return positionedRecordings;
    }

    public void clear() {
        currentPartRecording.clear();
        previousPartRecording.clear();
    }

    /**
     * This reflects whether a positioned recording exists, not the run state. It is false during
     * count-off and click demo parts.
     */
    boolean isRecording() {
        return currentPartRecording.isPresent();
    }

    /**
     * Allocate floating point audio recording buffers to fit each audio input.
     *
     * @param maxRecordLength is the maximum anticipated part length,
     *                        including a crossfade lap when a following part begins.
     * @param numberOfChannels of byte buffers to allocate.
     * @return an array of byte buffers to hold floating point recording data for each channel.
     */
    private RecordBuffer[] allocateNewRecordBuffers(final int maxRecordLength, final int numberOfChannels) {
        RecordBuffer[] recordBuffers = new RecordBuffer[numberOfChannels];
        for (int i = 0; i < numberOfChannels; i++) {
            // Four bytes per float sample. The shift overflows int once maxRecordLength exceeds
            // Integer.MAX_VALUE / 4.
            recordBuffers[i] = new RecordBuffer(ByteBuffer.allocateDirect(maxRecordLength << 2)); // 2 to the power of 2 == 4, float is 4 bytes
        }
        return recordBuffers;
    }
}
