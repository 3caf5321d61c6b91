package com.obletor.app.storage.project;

import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.InputChannel;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.comment.OwnerComments;
import com.obletor.app.model.comment.RemoteComments;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.AbstractProjectVisitor;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.model.project.ProjectPreferences;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.storage.StorageException;
import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerAudioTrackPartDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;
import com.obletor.core.dto.project.RemoteAudioTrackDto;
import com.obletor.core.dto.project.RemoteAudioTrackPartDto;
import com.obletor.core.dto.project.RemoteComponentsDto;
import com.obletor.core.dto.project.RemoteMidiTrackDto;
import com.obletor.core.dto.project.RemoteMidiTrackPartDto;
import com.obletor.core.dto.project.TrackDto;
import com.obletor.core.dto.project.TrackPartDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * This visitor expects an AudioProject to be populated with all of its subcomponents (parts, tracks,
 * etc.) and traverses the project gathering all of the other objects needed to instantiate it,
 * then populates that data to the project object.
 */
@Slf4j
public class ProjectLoaderVisitor extends AbstractProjectVisitor {

    private final AudioProjectDto audioProjectDto;
    private final AudioDriver audioDriver;
    // Set in visit(AudioProject) so that project parts can be looked up
    private AudioProject audioProject;

    /**
     * Owner maps are built once from the owner's components. Each one groups children under their
     * parent, so a visit can fetch a parent's children by its id.
     */
    private final ParentChildDtoMap<OwnerAudioTrackPartDto> ownerAudioTrackPartDtos;
    private final ParentChildDtoMap<OwnerMidiTrackPartDto> ownerMidiTrackPartDtos;
    private final ParentChildDtoMap<AudioTakeDto> ownerAudioTakes;
    private final ParentChildDtoMap<MidiTakeDto> ownerMidiTakes;

    private final ParentChildDtoMap<RemoteAudioTrackPartDto> remoteAudioTrackPartDtos;
    private final ParentChildDtoMap<RemoteMidiTrackPartDto> remoteMidiTrackPartDtos;
    /**
     * Keyed by member id; each value groups that member's children by parent.
     */
    private final Map<String, ParentChildDtoMap<AudioTakeDto>> remotesAudioTakes = new HashMap<>();
    private final Map<String, ParentChildDtoMap<MidiTakeDto>> remotesMidiTakes = new HashMap<>();
    private final Map<String, ParentChildDtoMap<ArrangementDto>> remotesArrangements = new HashMap<>();
    private final Map<String, ParentChildDtoMap<CommentDto>> remotesComments = new HashMap<>();

    public ProjectLoaderVisitor(AudioProjectDto audioProjectDto, AudioDriver audioDriver) {
        this.audioProjectDto = audioProjectDto;

        // Create a map between parents and children components from the components version of the shared project.
        // This simply sorts the children into a mapping of each parent to that parent's list of children.
        ownerAudioTrackPartDtos = new ParentChildDtoMap<>(audioProjectDto.getOwner().getAudioTrackParts());
        ownerMidiTrackPartDtos = new ParentChildDtoMap<>(audioProjectDto.getOwner().getMidiTrackParts());
        ownerAudioTakes = new ParentChildDtoMap<>(audioProjectDto.getOwner().getAudioTakes());
        ownerMidiTakes = new ParentChildDtoMap<>(audioProjectDto.getOwner().getMidiTakes());

        remoteAudioTrackPartDtos = new ParentChildDtoMap<>();
        remoteMidiTrackPartDtos = new ParentChildDtoMap<>();
        for (ProjectMemberDto projectMember : audioProjectDto.getMembers()) {
            // Only members whose status is not NOT_CONNECTED get entries in the remote maps below.
            // The remote take, arrangement and comment visits therefore expect the owner id to
            // belong to such a member, since get() returns null for any other id.
            if (projectMember.getStatus() != MemberStatus.NOT_CONNECTED) {
                String memberId = projectMember.getId();
                RemoteComponentsDto remoteComponents = audioProjectDto.getRemote(memberId);
                // Track parts of all connected members go into one shared map keyed by parent.
                // Takes, arrangements and comments are instead kept in a separate map per member
                // id.
                remoteAudioTrackPartDtos.addChildren(remoteComponents.getAudioTrackParts());
                remoteMidiTrackPartDtos.addChildren(remoteComponents.getMidiTrackParts());

                // computeIfAbsent means a member id that appears twice in the list adds to the
                // same map rather than replacing it.
                ParentChildDtoMap<AudioTakeDto> remoteAudioTakes =
                    remotesAudioTakes.computeIfAbsent(memberId, k -> new ParentChildDtoMap<>());
                remoteAudioTakes.addChildren(remoteComponents.getAudioTakes());

                ParentChildDtoMap<MidiTakeDto> remoteMidiTakes =
                    remotesMidiTakes.computeIfAbsent(memberId, k -> new ParentChildDtoMap<>());
                remoteMidiTakes.addChildren(remoteComponents.getMidiTakes());

                ParentChildDtoMap<ArrangementDto> remoteArrangements =
                    remotesArrangements.computeIfAbsent(memberId, k -> new ParentChildDtoMap<>());
                remoteArrangements.addChildren(remoteComponents.getArrangements());

                ParentChildDtoMap<CommentDto> remoteComments =
                    remotesComments.computeIfAbsent(memberId, k -> new ParentChildDtoMap<>());
                remoteComments.addChildren(remoteComponents.getComments());
            }
        }

        this.audioDriver = audioDriver;
    }

    @Override
    public void visit(AudioProject audioProject) {
        // Set the current audioProject that's passed on from
        // the parent project creation so that the project
        // parts can be found
        this.audioProject = audioProject;

        List<ProjectMemberDto> projectMemberDtos = audioProjectDto.getMembers();
        for (ProjectMemberDto memberDto : projectMemberDtos) {
            audioProject.addMember(memberDto);
        }

    }


    @Override
    public void visit(OwnerParts parts) {
        List<PartDto> ownerParts = audioProjectDto.getOwner().getParts();
        for (PartDto partDto : ownerParts) {
            parts.addPart(partDto);
        }
    }

    @Override
    public void visit(RemoteParts remoteParts) {
        // This reads getRemotes() directly, so unlike the take, arrangement and comment visits it
        // does not depend on the member's connection status.
        RemoteComponentsDto remoteComponentsDto = audioProjectDto.getRemotes().get(remoteParts.getOwnerId());
        for (PartDto partDto : remoteComponentsDto.getParts()) {
            remoteParts.addPart(partDto);
        }
    }

    /**
     * This method populates the new owner tracks structure.
     * @param ownerTracks The structure where tracks will be stored
     */
    @Override
    public void visit(OwnerTracks ownerTracks) {
        // First populate the audio tracks
        List<OwnerAudioTrackDto> ownerAudioTrackDtos = audioProjectDto.getOwner().getAudioTracks();
        for (OwnerAudioTrackDto trackDto : ownerAudioTrackDtos) {
            // Attempt to open the ports
            // If unsuccessful, open other available ports
            // If none are available, show <No Channels Available>
            List<String> inputs = getInputs(trackDto);
            List<String> outputs = getOutputs(trackDto);
            // The lists may differ from the saved names when a saved port cannot be opened. They
            // may also hold the placeholder "<No Channels Available>" in place of a port name.
            ownerTracks.addAudioTrack(trackDto, inputs, outputs);
        }

        // Now populate the Midi tracks
        List<OwnerMidiTrackDto> ownerMidiTrackDtos = audioProjectDto.getOwner().getMidiTracks();
        for (OwnerMidiTrackDto trackDto : ownerMidiTrackDtos) {
            //TODO handle midi input
            List<String> outputs = getOutputs(trackDto);
            ownerTracks.addMidiTrack(trackDto, outputs);
        }
    }

    /**
     * Populates the newly created track with its track parts.
     * @param track The new OwnerAudioTrack object to be populated
     */
    @Override
    public void visit(OwnerAudioTrack track) {
        List<OwnerAudioTrackPartDto> trackPartDtos = ownerAudioTrackPartDtos.getChildren(track.getId());
        for(OwnerAudioTrackPartDto trackPartDto : trackPartDtos) {
            // Get the parts and populate them in the track
            ProjectParts projectParts = audioProject.getProjectParts();
            // A track part whose part id is not among the project parts is still added, just
            // without a part.
            projectParts.getPartOptionally(trackPartDto.getPartId()).ifPresentOrElse(
                part -> track.addTrackPart(trackPartDto, part),
                () -> track.addTrackPart(trackPartDto));
        }
    }

    @Override
    public void visit(OwnerAudioTrackPart trackPart) {
        List<AudioTakeDto> takeDtos = ownerAudioTakes.getChildren(trackPart);
        for(AudioTakeDto takeDto : takeDtos) {
            try {
                // A take that fails to restore is logged and skipped. The remaining takes are
                // still restored, and the current take id is still set afterwards.
                trackPart.restoreTake(takeDto);
            } catch (StorageException e) {
                // For shared audio, we report failure at ERROR level as the audio takes
                // should be correctly uploaded. Unshared audio takes *could* have failed to upload
                // or they could have not been uploaded, so their failures are only logged at INFO level.
                if (takeDto.isShared()) {
                    String message = String.format("Failed to load shared takeId=%s for projectId=%s",
                        takeDto.getId(), takeDto.getProjectId());
                    log.error(message, e);
                } else {
                    String message = String.format("Failed to load unshared takeId=%s for projectId=%s",
                        takeDto.getId(), takeDto.getProjectId());
                    // Only the message is logged here, without the exception, so no stack trace is
                    // kept for unshared takes.
                    log.info(message);
                }
            }
        }
        // Updates current take id
        setTrackPartCurrentTake(trackPart, ownerAudioTrackPartDtos);
    }

    @Override
    public void visit(OwnerMidiTrack track) {
        List<OwnerMidiTrackPartDto> trackPartDtos = ownerMidiTrackPartDtos.getChildren(track.getId());
        for(OwnerMidiTrackPartDto trackPartDto : trackPartDtos) {
            // Get the parts and populate them in the track
            ProjectParts projectParts = audioProject.getProjectParts();
            projectParts.getPartOptionally(trackPartDto.getPartId()).ifPresentOrElse(
                part -> track.addTrackPart(trackPartDto, part),
                () -> track.addTrackPart(trackPartDto));
        }
    }

    @Override
    public void visit(OwnerMidiTrackPart trackPart) {
        List<MidiTakeDto> takeDtos = ownerMidiTakes.getChildren(trackPart);
        for(MidiTakeDto takeDto : takeDtos) {
            try {
                trackPart.restoreTake(takeDto);
            } catch (StorageException e) {
                // For shared midi, we report failure at ERROR level as the midi takes
                // should be correctly uploaded. Unshared midi takes *could* have failed to upload
                // or they could have not been uploaded, so their failures are only logged at INFO level.
                if (takeDto.isShared()) {
                    String message = String.format("Failed to load shared takeId=%s for projectId=%s",
                        takeDto.getId(), takeDto.getProjectId());
                    log.error(message, e);
                } else {
                    String message = String.format("Failed to load unshared takeId=%s for projectId=%s",
                        takeDto.getId(), takeDto.getProjectId());
                    log.info(message);
                }
            }
        }
        // Updates current take id
        setTrackPartCurrentTake(trackPart, ownerMidiTrackPartDtos);
    }

    /**
     * Populates remote tracks
     */
    @Override
    public void visit(RemoteTracks remoteTracks) {
        // Also reads getRemotes() directly. Remote tracks only get outputs opened, never inputs.
        RemoteComponentsDto remoteComponentsDto = audioProjectDto.getRemotes().get(remoteTracks.getOwnerId());
        List<RemoteAudioTrackDto> remoteAudioTrackDtos = remoteComponentsDto.getAudioTracks();
        for(RemoteAudioTrackDto trackDto : remoteAudioTrackDtos) {
            List<String> outputs = getOutputs(trackDto);
            remoteTracks.addAudioTrack(trackDto, outputs);
        }

        List<RemoteMidiTrackDto> remoteMidiTrackDtos = remoteComponentsDto.getMidiTracks();
        for(RemoteMidiTrackDto trackDto : remoteMidiTrackDtos) {
            List<String> outputs = getOutputs(trackDto);
            remoteTracks.addMidiTrack(trackDto, outputs);
        }
    }

    @Override
    public void visit(RemoteAudioTrack track) {
        List<RemoteAudioTrackPartDto> trackPartDtos = remoteAudioTrackPartDtos.getChildren(track.getId());
        for(RemoteAudioTrackPartDto trackPartDto : trackPartDtos) {
            // Get the parts and populate them in the track
            ProjectParts projectParts = audioProject.getProjectParts();
            projectParts.getPartOptionally(trackPartDto.getPartId()).ifPresentOrElse(
                part -> track.addTrackPart(trackPartDto, part),
                () -> track.addTrackPart(trackPartDto));
        }
    }

    @Override
    public void visit(RemoteMidiTrack track) {
        List<RemoteMidiTrackPartDto> trackPartDtos = remoteMidiTrackPartDtos.getChildren(track.getId());
        for(RemoteMidiTrackPartDto trackPartDto : trackPartDtos) {
            // Get the parts and populate them in the track
            audioProject.getProjectParts().getPartOptionally(trackPartDto.getPartId()).ifPresentOrElse(
                part -> track.addTrackPart(trackPartDto, part),
                () -> track.addTrackPart(trackPartDto));
        }
    }

    @Override
    public void visit(RemoteAudioTrackPart trackPart) {
        // The map exists only for members that were not NOT_CONNECTED when this visitor was built.
        // Remote take failures are logged at INFO whether or not the take is shared.
        ParentChildDtoMap<AudioTakeDto> audioTakes = remotesAudioTakes.get(trackPart.getOwnerId());
        List<AudioTakeDto> takeDtos = audioTakes.getChildren(trackPart);
        for(AudioTakeDto takeDto : takeDtos) {
            try {
                trackPart.restoreTake(takeDto);
            } catch (StorageException e) {
                String message = String.format(
                    "Failed to load remote takeId=%s for projectId=%s",
                    takeDto.getId(),
                    takeDto.getProjectId()
                );
                log.info(message);
            }
        }
        // Updates current take id
        setTrackPartCurrentTake(trackPart, remoteAudioTrackPartDtos);
    }

    @Override
    public void visit(RemoteMidiTrackPart trackPart) {
        // Same per-member lookup as for remote audio takes, so the owner must have been a
        // connected member at construction.
        List<MidiTakeDto> takeDtos = remotesMidiTakes.get(trackPart.getOwnerId()).getChildren(trackPart);
        for(MidiTakeDto takeDto : takeDtos) {
            try {
                trackPart.restoreTake(takeDto);
            } catch (StorageException e) {
                String message = String.format(
                    "Failed to load remote takeId=%s for projectId=%s",
                    takeDto.getId(),
                    takeDto.getProjectId()
                );
                log.info(message);
            }
        }
        // Updates current take id
        setTrackPartCurrentTake(trackPart, remoteMidiTrackPartDtos);
    }

    @Override
    public void visit(ProjectPreferences projectPreferences) {
        ProjectPreferencesDto projectPreferencesDto = audioProjectDto.getProjectPreferences();
        projectPreferences.setCurrentPartId(projectPreferencesDto.getCurrentPartId());
        projectPreferences.setClickToneEnabled(projectPreferencesDto.isClickToneEnabled());
        projectPreferences.setTiming(projectPreferencesDto.getDefaultTiming());
    }

    @Override
    public void visit(OwnerArrangements arrangements) {
        List<ArrangementDto> ownerArrangementDtos = audioProjectDto.getOwner().getArrangements();
        for (ArrangementDto arrangementDto : ownerArrangementDtos) {
            arrangements.addArrangement(arrangementDto);
        }
    }

    @Override
    public void visit(RemoteArrangements remoteArrangements) {
        // A remote's arrangements are stored with the member id itself as their parent, so the
        // owner id serves both as the map key and as the parent key.
        List<ArrangementDto> remoteArrangementDtos = remotesArrangements.get(remoteArrangements.getOwnerId())
            .getChildren(remoteArrangements.getOwnerId());
        for (ArrangementDto arrangementDto : remoteArrangementDtos) {
            remoteArrangements.addArrangement(arrangementDto);
        }
    }

    @Override
    public void visit(OwnerComments ownerComments) {
        List<CommentDto> comments = audioProjectDto.getOwner().getComments();
        for (CommentDto comment : comments) {
            ownerComments.addComment(comment);
        }
    }

    @Override
    public void visit(RemoteComments remoteComments) {
        // Same layout as arrangements: a remote's comments are children of the member id, found in
        // that member's own map.
        List<CommentDto> comments = remotesComments.get(remoteComments.getOwnerId()).getChildren(remoteComments.getOwnerId());
        for (CommentDto comment : comments) {
            remoteComments.addComment(comment);
        }
    }

    // ----------------------------------------------------------------------------------------------- //
    // -----                                 Private Utilities                                     ----- //
    // ----------------------------------------------------------------------------------------------- //

    private void setTrackPartCurrentTake(
        TrackPart<? extends Take> trackPart, ParentChildDtoMap<? extends TrackPartDto> trackPartDtos) {
        // This looks up the track part's own DTO by its id, not its children, so every visited
        // track part must have a DTO in the given map. It serves both audio and MIDI because only
        // getCurrentTakeId is read.
        TrackPartDto audioTrackPartDto = trackPartDtos.getChild(trackPart.getId());
        trackPart.setCurrentTake(audioTrackPartDto.getCurrentTakeId());
    }

    private List<String> getOutputs(TrackDto trackDto) {
        // Attempt to open the ports.
        // If unsuccessful, open other available ports.
        // If none are available, show <No Channels Available>.
        int i = 0;
        List<String> outputList = new ArrayList<>();
        for (String outputName : trackDto.getOutputs()) {
            OutputChannel output = audioDriver.openPrimaryAudioOutput(outputName);
            if (output != null) {
                outputList.add(outputName);
            } else {
                // List used to track index for available ports
                List<String> availableOutputs = audioDriver.listPrimaryOutputs();

                // if there are ports available to be opened, pick the next one in turn
                if (availableOutputs.size() > 0) {
                    // Round-robin fallback: i counts only the saved outputs of this track that
                    // failed to open, and it restarts at 0 for every track. With three available
                    // ports and two failed names, the first failure takes port 0 and the second
                    // takes port 1. With one available port, every failure gets that same port.
                    // The result of this second open is not checked, so the name is listed either
                    // way.
                    String updatedOutputName = availableOutputs.get(i++ % availableOutputs.size());
                    audioDriver.openPrimaryAudioOutput(updatedOutputName);
                    outputList.add(updatedOutputName);
                } else {
                    // there are no ports available to open, thus show placeholder.
                    outputList.add("<No Channels Available>");
                }
            }
        }
        return outputList;
    }

    private List<String> getInputs(OwnerAudioTrackDto trackDto) {
        // Attempt to open the ports.
        // If unsuccessful, open other available ports.
        // If none are available, show <No Channels Available>.
        int i = 0;
        List<String> inputList = new ArrayList<>();
        for (String inputName : trackDto.getInputs()) {
            InputChannel input = audioDriver.openPrimaryAudioInput(inputName);
            if (input != null) {
                inputList.add(inputName);
            } else {
                // List used to track index for available ports
                List<String> availableInputs = audioDriver.listPrimaryInputs();

                // if there are ports available to be opened, pick the next one in turn
                if (availableInputs.size() > 0) {
                    // Same round-robin as in getOutputs: i advances only on this track's failed
                    // inputs, so each track's fallbacks start again from the first listed input.
                    // The name is added whether or not this open succeeds.
                    String updatedInputName = availableInputs.get(i++ % availableInputs.size());
                    audioDriver.openPrimaryAudioInput(updatedInputName);
                    inputList.add(updatedInputName);
                } else {
                    // there are no ports available to open, thus show placeholder.
                    inputList.add("<No Channels Available>");
                }
            }
        }
        return inputList;
    }

}
