/*
 * Collects a snapshot of a project model as transfer objects. As a traversal calls the visit
 * methods, each element is turned into its DTO by a shared SaveStateCapture and appended to a list
 * chosen by element kind and by owner or remote side. Afterwards getAudioProjectDto puts those
 * lists into one owner component set for the current user and one remote component set per visited
 * project member, then builds the project DTO. The traversal must run first, project info must
 * have been visited, and every remote element's owner id must match a visited member. The lists
 * are never cleared, so one instance serves one traversal.
 */
package com.obletor.app.model.project;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.comment.OwnerComment;
import com.obletor.app.model.comment.RemoteComment;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerAudioTrackPartDto;
import com.obletor.core.dto.project.OwnerComponentsDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;
import com.obletor.core.dto.project.RemoteAudioTrackDto;
import com.obletor.core.dto.project.RemoteAudioTrackPartDto;
import com.obletor.core.dto.project.RemoteComponentsDto;
import com.obletor.core.dto.project.RemoteMidiTrackDto;
import com.obletor.core.dto.project.RemoteMidiTrackPartDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProjectToProjectDtoVisitor extends AbstractProjectVisitor {

    /**
     * One capture instance converts every visited element: each visit method passes its element to
     * the matching capture overload and stores the result.
     */
    private final SaveStateCapture save = new SaveStateCapture();

    /**
     * Kept as a field rather than made per call, so a second call to getAudioProjectDto reuses and
     * overwrites this same builder.
     */
    private final AudioProjectDto.AudioProjectDtoBuilder<?, ?> projectDtoBuilder = AudioProjectDto.builder();
    /**
     * Remote component builders keyed by member id. getAudioProjectDto fills this map, putting a
     * fresh builder for each member every time it runs.
     */
    private final Map<String, RemoteComponentsDto.RemoteComponentsDtoBuilder<?, ?>> remoteBuilders = new HashMap<>();

    private final List<PartDto> ownerPartsDtoList = new ArrayList<>();
    private final List<PartDto> remotePartsDtoList = new ArrayList<>();

    private final List<OwnerAudioTrackDto> ownerAudioTrackDtoList = new ArrayList<>();
    private final List<OwnerMidiTrackDto> ownerMidiTrackDtoList = new ArrayList<>();
    private final List<RemoteAudioTrackDto> remoteAudioTracksDtoList = new ArrayList<>();
    private final List<RemoteMidiTrackDto> remoteMidiTracksDtoList = new ArrayList<>();

    private final List<OwnerAudioTrackPartDto> ownerAudioTrackPartDtoList = new ArrayList<>();
    private final List<OwnerMidiTrackPartDto> ownerMidiTrackPartDtoList = new ArrayList<>();
    private final List<RemoteAudioTrackPartDto> remoteAudioTrackPartDtoList = new ArrayList<>();
    private final List<RemoteMidiTrackPartDto> remoteMidiTrackPartDtoList = new ArrayList<>();

    private final List<AudioTakeDto> audioTakeDtoList = new ArrayList<>();
    private final List<MidiTakeDto> midiTakeDtoList = new ArrayList<>();

    private final List<ArrangementDto> ownerArrangementDtoList = new ArrayList<>();
    private final List<ArrangementDto> remoteArrangementDtoList = new ArrayList<>();

    private final List<CommentDto> ownerCommentDtoList = new ArrayList<>();
    private final List<CommentDto> remoteCommentDtoList = new ArrayList<>();

    private final List<ProjectMemberDto> projectMembersList = new ArrayList<>();

    /**
     * These hold single values, not lists, so a second visit of project info or preferences
     * replaces the earlier capture.
     */
    private ProjectInfoDto projectInfoDto;
    private ProjectPreferencesDto projectPreferencesDto;

    private final ProfileControl profileControl;


    @Inject
    public ProjectToProjectDtoVisitor(ProfileControl profileControl) {
        this.profileControl = profileControl;
    }

    /**
     * Owner-side lists go straight into the owner builder, while remote-side lists are sorted into
     * the per-member builders by each DTO's owner id. Takes are routed another way: they arrive in
     * shared lists and are split by comparing their owner id with the current user id, not by
     * their owner or remote type.
     */
    public AudioProjectDto getAudioProjectDto() {

        // projectInfoDto stays null unless a ProjectInfo was visited, and then this line throws
        // NullPointerException.
        String projectId = projectInfoDto.getProjectId();
        String currentUserId = profileControl.getCurrentUserId();

        var ownerComponentsBuilder = OwnerComponentsDto
                .builder()
                .projectId(projectId)
                .ownerId(currentUserId)
                .parts(ownerPartsDtoList)
                .audioTracks(ownerAudioTrackDtoList)
                .midiTracks(ownerMidiTrackDtoList)
                .audioTrackParts(ownerAudioTrackPartDtoList)
                .midiTrackParts(ownerMidiTrackPartDtoList)
                .arrangements(ownerArrangementDtoList)
                .comments(ownerCommentDtoList);

        // A builder is made for every visited member, including the current user if listed. If a
        // member id repeats, the later put replaces the earlier builder.
        for (var projectMember : projectMembersList) {

            String ownerId = projectMember.getId();

            var remoteBuilder = RemoteComponentsDto
                    .builder()
                    .ownerId(ownerId)
                    .projectId(projectId);

            remoteBuilders.put(ownerId, remoteBuilder);
        }

        // Each remote element's owner id must be a visited member's id. The lookup result is used
        // without a check, so an unknown owner ends in a NullPointerException; the same holds for
        // every loop below.
        for (var part : remotePartsDtoList) {
            var remoteBuilder = remoteBuilders.get(part.getOwnerId());
            remoteBuilder.addPart(part);
        }

        for (var track : remoteAudioTracksDtoList) {
            var remoteBuilder = remoteBuilders.get(track.getOwnerId());
            remoteBuilder.addAudioTrack(track);
        }

        for(var track : remoteMidiTracksDtoList) {
            var remoteBuilder = remoteBuilders.get(track.getOwnerId());
            remoteBuilder.addMidiTrack(track);
        }

        for (var trackPart : remoteAudioTrackPartDtoList) {
            var remoteBuilder = remoteBuilders.get(trackPart.getOwnerId());
            remoteBuilder.addAudioTrackPart(trackPart);
        }

        for (var trackPart : remoteMidiTrackPartDtoList) {
            var remoteBuilder = remoteBuilders.get(trackPart.getOwnerId());
            remoteBuilder.addMidiTrackPart(trackPart);
        }

        for (var arrangement : remoteArrangementDtoList) {
            var remoteBuilder = remoteBuilders.get(arrangement.getOwnerId());
            remoteBuilder.addArrangement(arrangement);
        }

        for (var comment : remoteCommentDtoList) {
            var remoteBuilder = remoteBuilders.get(comment.getOwnerId());
            remoteBuilder.addComment(comment);
        }

        // Example: with current user u1, a take owned by u1 goes to the owner builder and a take
        // owned by u2 goes to u2's remote builder. contentEquals needs a non-null owner id on the
        // take.
        for (var audioTake : audioTakeDtoList) {
            if (audioTake.getOwnerId().contentEquals(currentUserId)) {
                ownerComponentsBuilder.addAudioTake(audioTake);
            } else {
                var remoteBuilder = remoteBuilders.get(audioTake.getOwnerId());
                remoteBuilder.addAudioTake(audioTake);
            }
        }

        for (var midiTake : midiTakeDtoList) {
            if (midiTake.getOwnerId().contentEquals(currentUserId)) {
                ownerComponentsBuilder.addMidiTake(midiTake);
            } else {
                var remoteComponenetsBuilder = remoteBuilders.get(midiTake.getOwnerId());
                remoteComponenetsBuilder.addMidiTake(midiTake);
            }
        }

        OwnerComponentsDto ownerComponents = ownerComponentsBuilder.build();
        Map<String, RemoteComponentsDto> remotes = createRemotes();

        // The members list is passed as collected, in visit order, alongside the grouped
        // components.
        projectDtoBuilder
                .ownerId(currentUserId)
                .owner(ownerComponents)
                .remotes(remotes)
                .projectInfo(projectInfoDto)
                .projectPreferences(projectPreferencesDto)
                .members(projectMembersList);

        return projectDtoBuilder.build();
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated key, so each built DTO must
     * report a distinct owner id. The builders were given distinct member ids in
     * getAudioProjectDto.
     */
    private Map<String, RemoteComponentsDto> createRemotes() {

        Map<String, RemoteComponentsDto> remotes =
                remoteBuilders
                        .entrySet()
                        .stream()
                        .map(e -> e.getValue().build() )
                        .collect(Collectors.toMap(RemoteComponentsDto::getOwnerId, v -> v));
        return remotes;
    }

    /**
     * Owner and remote takes share one list, and getAudioProjectDto later settles ownership by
     * owner id.
     */
    @Override
    public void visit(OwnerAudioTake take) {
        audioTakeDtoList.add(save.capture(take));
    }

    @Override
    public void visit(RemoteAudioTake take) {
        audioTakeDtoList.add(save.capture(take));
    }

    @Override
    public void visit(OwnerMidiTake take) {
        midiTakeDtoList.add(save.capture(take));
    }

    @Override
    public void visit(RemoteMidiTake take) {
        midiTakeDtoList.add(save.capture(take));
    }

    /**
     * Tracks, track parts, parts, comments and arrangements keep separate owner and remote lists,
     * because only the remote ones are later grouped by owner id.
     */
    @Override
    public void visit(OwnerAudioTrack track) {
        ownerAudioTrackDtoList.add(save.capture(track));
    }

    @Override
    public void visit(OwnerMidiTrack track) {
        ownerMidiTrackDtoList.add(save.capture(track));
    }

    @Override
    public void visit(RemoteAudioTrack track) {
        remoteAudioTracksDtoList.add(save.capture(track));
    }

    @Override
    public void visit(RemoteMidiTrack track) {
        remoteMidiTracksDtoList.add(save.capture(track));
    }

    @Override
    public void visit(OwnerAudioTrackPart trackPart) {
        ownerAudioTrackPartDtoList.add(save.capture(trackPart));
    }

    @Override
    public void visit(OwnerMidiTrackPart trackPart) {
        ownerMidiTrackPartDtoList.add(save.capture(trackPart));
    }

    @Override
    public void visit(RemoteAudioTrackPart trackPart) {
        remoteAudioTrackPartDtoList.add(save.capture(trackPart));
    }

    @Override
    public void visit(RemoteMidiTrackPart trackPart) {
        remoteMidiTrackPartDtoList.add(save.capture(trackPart));
    }

    @Override
    public void visit(OwnerPart part) {
        PartDto partDto = save.capture(part);
        ownerPartsDtoList.add(partDto);
    }

    @Override
    public void visit(RemotePart part) {
        PartDto partDto = save.capture(part);
        remotePartsDtoList.add(partDto);
    }

    /**
     * Replaces any earlier capture. getAudioProjectDto reads the project id from this DTO for both
     * the owner and the remote components.
     */
    @Override
    public void visit(ProjectInfo projectInfo) {
        projectInfoDto = save.capture(projectInfo);
    }

    @Override
    public void visit(ProjectPreferences projectPreferences) {
        projectPreferencesDto = save.capture(projectPreferences);
    }

    /**
     * Each visited member later gets its own remote builder, so the set of visited members decides
     * which owner ids remote elements may carry.
     */
    @Override
    public void visit(ProjectMember projectMember) {
        projectMembersList.add(save.capture(projectMember));
    }

    @Override
    public void visit(OwnerComment ownerComment) {
        ownerCommentDtoList.add(save.capture(ownerComment));
    }

    @Override
    public void visit(RemoteComment remoteComment) {
        remoteCommentDtoList.add(save.capture(remoteComment));
    }

    @Override
    public void visit(OwnerArrangement arrangement) {
        ownerArrangementDtoList.add(save.capture(arrangement));
    }

    @Override
    public void visit(RemoteArrangement remoteArrangement) {
        remoteArrangementDtoList.add(save.capture(remoteArrangement));
    }

}
