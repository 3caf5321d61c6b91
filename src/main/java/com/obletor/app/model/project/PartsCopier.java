/*
 * Duplicates parts and takes inside one AudioProject. It can clone a whole part with the takes of
 * every owner track, or copy a single take into another part. Audio data is deep-copied into new
 * direct buffers, while MIDI takes get a new sequence built from the original notes and bound to
 * the target part's timing. Each copied take is captured through the target track part and renamed
 * to name the part it came from. The project's parts and tracks are read once, at construction.
 */
package com.obletor.app.model.project;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.audio.midi.ReadOnlyMidiSequence;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.PartCopySpec;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;

public class PartsCopier {

    private final ProjectParts parts;
    private final ProjectTracks tracks;

    public PartsCopier(AudioProject audioProject) {
        this.parts = audioProject.getProjectParts();
        this.tracks = audioProject.getProjectTracks();
    }

    /**
     * The new part must exist before any takes are copied, because each track is then asked for
     * its track part of partCopy. Audio tracks are handled before MIDI tracks.
     */
    public OwnerPart copyPartToNewPart(Part originalPart, PartCopySpec spec) {
        OwnerPart partCopy = copyPart(spec);
        copyAudioTrackPartTakes(originalPart, partCopy, spec);
        copyMidiTrackPartTakes(originalPart, partCopy, spec);
        return partCopy;
    }

    /**
     * Copies one audio take into the same track's track part for the given part. The copy's name
     * refers to the part the source take belongs to, which is found through the take's track part
     * id.
     */
    public void copyTakeToPart(OwnerAudioTake audioTake, Part part) {
        RecordBuffer[] takeBuffers = copyTakeBuffers(audioTake);
        OwnerAudioTrack audioTrack = tracks.getOwnerTracks().getAudioTrack(audioTake.getTrackId());
        OwnerAudioTrackPart trackPart = audioTrack.getTrackPartByPart(part);
        OwnerAudioTake copiedTake = trackPart.captureTake(audioTake.getCurrentFormat(), takeBuffers);
        String copyName = generateTakeName(audioTake, audioTrack);
        copiedTake.setName(copyName);
    }

    public void copyTakeToPart(OwnerMidiTake midiTake, Part part) {
        // The sequence is built first so that it is already bound to the target part's timing when
        // it is captured.
        MidiSequence copiedSequence = copyTake(midiTake, part);
        OwnerMidiTrack midiTrack = tracks.getOwnerTracks().getMidiTrack(midiTake.getTrackId());
        OwnerMidiTrackPart trackPart = midiTrack.getTrackPartByPart(part);
        OwnerMidiTake copiedTake = trackPart.captureMidiTake(copiedSequence, midiTake.getCurrentFormat());
        String copyName = generateTakeName(midiTake, midiTrack);
        copiedTake.setName(copyName);
    }

    private OwnerPart copyPart(PartCopySpec spec) {
        OwnerParts ownerParts = parts.getOwnerParts();
        OwnerPart part = ownerParts.createPart(spec.getName(), spec.getTiming());
        return part;
    }

    /**
     * For each owner MIDI track, copies every take of the original part's track part into the
     * copy's track part. It then marks as current the copy of whichever take was current in the
     * original.
     */
    private void copyMidiTrackPartTakes(Part originalPart, OwnerPart partCopy, PartCopySpec spec) {
        OwnerTracks ownerTracks = tracks.getOwnerTracks();
        for (OwnerMidiTrack track : ownerTracks.getMidiTracks()) {
            OwnerMidiTrackPart originalTrackPart = track.getTrackPartByPart(originalPart);
            OwnerMidiTrackPart trackPartCopy = track.getTrackPartByPart(partCopy);
            Optional<OwnerMidiTake> currentTake = originalTrackPart.getCurrentTakeOptionally();
            Optional<String> currentTakeCopyId = Optional.empty();
            for (OwnerMidiTake originalTake : originalTrackPart.getTakes()) {
                MidiSequence copiedSequence = copyTake(originalTake, partCopy);
                OwnerMidiTake takeCopy = track.getTrackPartByPart(partCopy)
                        .captureMidiTake(copiedSequence, originalTake.getCurrentFormat());
                // Without the spec flag, the copy keeps whatever shared state captureMidiTake
                // gives it.
                if (spec.isCopyShareStatus()) takeCopy.setShared(originalTake.isShared());
                // The takes are matched by identity, so only the exact current take object selects
                // its copy. If no take was current, the copy's current take is left unset.
                if (currentTake.isPresent() && currentTake.get() == originalTake) {
                    currentTakeCopyId = Optional.of(takeCopy.getId());
                }
                // Example: a take named Riff in part Verse becomes "Riff (Copied from Verse)".
                String takeCopyName = generateTakeName(originalTake, originalPart);
                takeCopy.setName(takeCopyName);
            }
            currentTakeCopyId.ifPresent(trackPartCopy::setCurrentTake);
        }
    }

    private MidiSequence copyTake(OwnerMidiTake originalTake, Part partCopy) {
        TimingDto originalTiming = originalTake.getCurrentFormat().getTiming();
        List<MidiNoteDto> originalNotes = originalTake.getSequence().getNotes();
        // The new sequence uses the original take's notes and timing. Binding it to partCopy's
        // timing property ties it to the target part's timing from then on.
        MidiSequence copiedSequence = new ReadOnlyMidiSequence(originalNotes, originalTiming, 0);
        copiedSequence.bindTiming(partCopy.timingProperty());
        return copiedSequence;
    }

    private void copyAudioTrackPartTakes(Part originalPart, OwnerPart partCopy, PartCopySpec spec) {
        OwnerTracks ownerTracks = tracks.getOwnerTracks();
        for (OwnerAudioTrack track : ownerTracks.getAudioTracks()) {
            OwnerAudioTrackPart originalTrackPart = track.getTrackPartByPart(originalPart);
            OwnerAudioTrackPart trackPartCopy = track.getTrackPartByPart(partCopy);
            Optional<OwnerAudioTake> currentTake = originalTrackPart.getCurrentTakeOptionally();
            Optional<String> currentTakeCopyId = Optional.empty();
            for (OwnerAudioTake originalTake : originalTrackPart.getTakes()) {
                RecordBuffer[] copyBuffers = copyTakeBuffers(originalTake);
                // The freshly copied buffers are handed to the capture, so the new take does not
                // use the source take's buffers.
                OwnerAudioTake takeCopy = trackPartCopy.captureTake(originalTake.getCurrentFormat(), copyBuffers);
                if (spec.isCopyShareStatus()) takeCopy.setShared(originalTake.isShared());
                if (currentTake.isPresent() && currentTake.get() == originalTake) {
                    currentTakeCopyId = Optional.of(takeCopy.getId());
                }
                String takeCopyName = generateTakeName(originalTake, originalPart);
                takeCopy.setName(takeCopyName);
            }
            currentTakeCopyId.ifPresent(trackPartCopy::setCurrentTake);
        }
    }

    /**
     * Finds the part a take was recorded in through its track part, then formats the name. Used
     * when copying a single take, where only the track is at hand.
     */
    private String generateTakeName(Take take, Track<?, ?> track) {
        TrackPart<?> originalTrackPart = track.getTrackPart(take.getTrackPartId());
        Part originalPart = parts.getPart(originalTrackPart.getPartId());
        return generateTakeName(take, originalPart);
    }

    private String generateTakeName(Take take, Part originalPart) {
        String copyName = String.format("%s (Copied from %s)", take.getName(), originalPart.getName());
        return copyName;
    }

    /**
     * Deep-copies each buffer of the take into a new direct buffer of equal capacity, keeping the
     * array order.
     */
    private RecordBuffer[] copyTakeBuffers(OwnerAudioTake take) {
        ByteBuffer[] audioBuffers = take.getReadOnlyAudioBuffers();
        RecordBuffer[] copyBuffers = new RecordBuffer[audioBuffers.length];
        for (int i = 0; i < audioBuffers.length; i++) {
            ByteBuffer audioBuffer = audioBuffers[i];
            // The copy has the same capacity as the source, so put cannot overflow. Put copies the
            // source's bytes from its position up to its limit.
            ByteBuffer copyBuffer = ByteBuffer.allocateDirect(audioBuffer.capacity());
            copyBuffer.put(audioBuffer);
            // Rewind moves the copy's position back to zero so the RecordBuffer reads from the
            // start. The limit stays at the capacity.
            copyBuffer.rewind();
            copyBuffers[i] = new RecordBuffer(copyBuffer);
        }
        return copyBuffers;
    }
}
