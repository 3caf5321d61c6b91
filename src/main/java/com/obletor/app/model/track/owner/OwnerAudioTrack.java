/*
 * Extends the generic audio track with recording: it holds the input names, an armed flag and
 * collaborators for detecting sound and reading the crossfade length. A part added through the
 * protected addTrackPart has its recorder configured before it is registered. Setting inputs
 * reconfigures the recorder of every part already held. Each recorder gets one channel per input
 * and a maximum record length tied to its part's length. captureTake turns record buffers into
 * play buffers and gives them to the matching part as a new take, while updateRecordVisuals moves
 * that part's in-progress visual only while the track is armed.
 */
package com.obletor.app.model.track.owner;

import com.obletor.app.audio.buffer.PlayBuffer;
import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.RecordedAudioDetector;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.common.AudioTrack;
import com.obletor.core.dto.project.AudioEncodingType;
import com.obletor.core.dto.project.AudioTakeFormatDto;
import com.obletor.core.dto.project.OwnerAudioTrackPartDto;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/** Manages audio track-specific user operations. */
public class OwnerAudioTrack extends AudioTrack<OwnerAudioTrackPart, OwnerAudioTake> implements OwnerTrack<OwnerAudioTrackPart, OwnerAudioTake> {

    /**
     * Input names in order; its size becomes each recorder's channel count. Copy-on-write, so
     * iterating it while setInputs replaces the contents does not throw.
     */
    private final List<String> inputChannelNames = new CopyOnWriteArrayList<>();
    private final BooleanProperty armedForRecord = new SimpleBooleanProperty(false);

    private final OwnerAudioTrackPartFactory trackPartFactory;
    private final RecordedAudioDetector audioDetector;
    private final AudioConfiguration audioConfiguration;

    public OwnerAudioTrack(List<String> audioInputs, List<String> audioOutputs, AudioLocation audioLocation, OwnerAudioTrackPartFactory trackPartFactory, RecordedAudioDetector audioDetector, AudioConfiguration audioConfiguration) {
        super(audioOutputs, audioLocation, trackPartFactory);
        this.trackPartFactory = trackPartFactory;
        this.audioDetector = audioDetector;
        this.audioConfiguration = audioConfiguration;
        // Done last, after the collaborators are assigned, because setInputs may reconfigure part
        // recorders.
        setInputs(audioInputs);
    }

    public OwnerAudioTrack(String guid, List<String> audioInputs, List<String> audioOutputs, AudioLocation audioLocation, OwnerAudioTrackPartFactory trackPartFactory, RecordedAudioDetector audioDetector, AudioConfiguration audioConfiguration) {
        super(guid, audioOutputs, audioLocation, trackPartFactory);
        this.trackPartFactory = trackPartFactory;
        this.audioDetector = audioDetector;
        this.audioConfiguration = audioConfiguration;
        setInputs(audioInputs);
    }

    @Override
    public void addPart(Part part) {
        configureOwnerTrackPart(part);
    }

    @Override
    protected void addTrackPart(OwnerAudioTrackPart trackPart) {
        // The recorder is configured before the part is registered, so it already has the current
        // channel count and length limit when the base class adds it.
        configureRecorder(trackPart);
        super.addTrackPart(trackPart);
    }

    @Override
    public void setInputs(List<String> audioInputs) {
        // The list is replaced first, so the loop below sizes each existing recorder from the new
        // count; for example, going from two inputs to one sets every held part's recorder to one
        // channel.
        mapInputsToChannels(audioInputs);
        // Update inputs allocated to all track part recorders
        for (OwnerAudioTrackPart trackPart : trackParts.values()) {
            configureRecorder(trackPart);
        }
    }

    @Override
    public List<String> getInputs()  {
        // A read-only view over the live list, so later setInputs calls show through it.
        return Collections.unmodifiableList(inputChannelNames);
    }

    public void setArmed(boolean armed) {
        this.armedForRecord.set(armed);
    }

    public boolean isArmed() {
        return armedForRecord.get();
    }

    public BooleanProperty armedProperty() {
        return armedForRecord;
    }

    /** Captures an audio take for the track part with a given ID using the given audio buffers; if no part exists with the specified ID, then no take will be created. */
    public void captureTake(String partId, RecordBuffer[] recordBuffers) {
        // Nothing is kept when the detector rejects the buffers, and the part lookup happens only
        // after detection succeeds.
        if (audioDetector.detect(recordBuffers)) {
            OwnerAudioTrackPart trackPart = getTrackPartByPartId(partId);
            if (trackPart == null) {
                return;
            }
            // The format combines the part's timing, a fixed 44100 sample rate, the configured
            // crossfade length and raw encoding.
            AudioTakeFormatDto audioFormat = AudioTakeFormatDto.builder()
                    .timing(trackPart.getTiming())
                    .sampleRate(44100)
                    .crossfadeLength(audioConfiguration.getCrossfadeLength())
                    .encoding(AudioEncodingType.RAW)
                    .build();
            // Makes one play buffer per record buffer, in the same order, each wrapping that
            // record buffer's read-only form.
            PlayBuffer[] playBuffers = new PlayBuffer[recordBuffers.length];
            for (int i = 0; i < recordBuffers.length; i++) {
                playBuffers[i] = new PlayBuffer(recordBuffers[i].asReadOnlyBuffer());
            }
            trackPart.captureTake(audioFormat, playBuffers);
        }
    }

    /** If the track is armed for recording, then this method updates the absolute start and end positions of the 'recording in progress' visual to align with the recording of the given track part. */
    public void updateRecordVisuals(int startPosition, int endPosition, String partId) {
        // An unarmed track, an unknown part ID, a part without a recorder or a recorder without a
        // visualizer each returns with no change.
        if (armedForRecord.get()) {
            OwnerAudioTrackPart trackPart = getTrackPartByPartId(partId);
            if (trackPart != null) {
                OwnerAudioTrackPartRecorder trackPartRecorder = trackPart.getTrackPartRecorder();
                if (trackPartRecorder != null) {
                    trackPartRecorder.getRecordVisualizer().ifPresent(rc->rc.position(startPosition, endPosition));
                }
            }
        }
    }

    /** Adds a track-part restored from the given DTO to this track and configures it for the given part. */
    public void addTrackPart(OwnerAudioTrackPartDto trackPartDto, Part part) {
        OwnerAudioTrackPart trackPart = trackPartFactory.createTrackPart(trackPartDto);
        // The part is configured for the given part before it is added, so the recorder setup in
        // the protected addTrackPart runs after that configuration.
        trackPart.configureForPart(part);
        addTrackPart(trackPart);
    }

    /** Adds a track-part restored from the given DTO to this track. */
    public void addTrackPart(OwnerAudioTrackPartDto trackPartDto) {
        OwnerAudioTrackPart trackPart = trackPartFactory.createTrackPart(trackPartDto);
        addTrackPart(trackPart);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        // The track itself is visited before its parts.
        visitor.visit(this);
        visitTrackParts(visitor);
    }

    public void configureRecorder(OwnerAudioTrackPart trackPart) {
        OwnerAudioTrackPartRecorder trackPartRecorder = trackPart.getTrackPartRecorder();
        // The channel count follows the input list size at call time and is reset whenever
        // setInputs runs.
        trackPartRecorder.setNumberOfChannels(inputChannelNames.size());
        // Binding the record limit to the part length keeps it in step with later length edits; a
        // repeat call rebinds, which replaces the earlier binding.
        trackPartRecorder.maxRecordLength().bind(trackPart.lengthProperty());
    }

    private void mapInputsToChannels(List<String> audioInputs) {
        // Clearing and then adding replaces the whole list while keeping the order of the given
        // inputs.
        inputChannelNames.clear();
        inputChannelNames.addAll(audioInputs);
    }
}
