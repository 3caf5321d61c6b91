/*
 * Brings this client's copy of each remote member's project data in line with the version status
 * that member reported. For each map entry it first makes sure the sender is a project member. It
 * then builds the local status for that member, compares the two, and applies the resulting
 * missing, changed and deleted lists. Those lists touch the member's parts, audio and MIDI tracks,
 * track parts, takes and arrangements. Creation runs from containers inward, updates come next,
 * and deletions run from contents back out, so every lookup of a parent by id finds it. The
 * project passed in is changed in place.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioDefaults;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.state.ShareStateRestore;
import com.obletor.core.compare.ListDiffDto;
import com.obletor.core.compare.VersionComparator;
import com.obletor.core.compare.VersionComparisonDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.VersionStatusDto;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

public class RemoteVersionStatusReceiver {

    /**
     * Builds, from the project as it is now, what is held locally for a given remote member, in
     * the same VersionStatusDto form the member sends.
     */
    private final VersionStatus versionStatusCapture;
    private final VersionComparator versionComparator;
    private final AudioDriver audioDriver;
    private final AudioDefaults defaultChoices;
    private final MusicianService musicianService;
    /**
     * Created here rather than injected. Every update step uses it to apply a changed DTO to the
     * matching existing model object.
     */
    private final ShareStateRestore shareStateRestore = new ShareStateRestore();

    @Inject
    public RemoteVersionStatusReceiver(VersionStatus versionStatus,
                                       VersionComparator versionComparator,
                                       AudioDriver audioDriver,
                                       AudioDefaults audioDefaults,
                                       MusicianService musicianService) {
        this.versionStatusCapture = versionStatus;
        this.versionComparator = versionComparator;
        this.audioDriver = audioDriver;
        this.defaultChoices = audioDefaults;
        this.musicianService = musicianService;
    }

    /**
     * Members are handled one at a time in the map's iteration order. An id with no known musician
     * is skipped, and none of its data is applied, while the other members still sync.
     */
    public void processRemoteStatus(AudioProject audioProject, Map<String, VersionStatusDto> versionStatusByRemoteMember) {
        for (Map.Entry<String, VersionStatusDto> memberEntry : versionStatusByRemoteMember.entrySet()) {
            String remoteMemberId = memberEntry.getKey();
            if (!ensureProjectMember(audioProject, remoteMemberId)) {
                continue; // unknown musician
            }
            VersionStatusDto remoteVersionStatus = memberEntry.getValue();
            syncRemoteMemberData(audioProject, remoteMemberId, remoteVersionStatus);
        }
    }

    private void syncRemoteMemberData(AudioProject audioProject, String remoteId, VersionStatusDto remoteVersionStatus) {
        // Local status is rebuilt from the project on each call, so it includes changes already
        // applied for earlier members in the same loop.
        VersionStatusDto localStatus = versionStatusCapture.calculateRemoteStatus(remoteId, audioProject);
        VersionComparisonDto versionComparisonDto = versionComparator.compare(remoteVersionStatus, localStatus);
        applyDifferences(audioProject, remoteId, versionComparisonDto);
    }

    private void applyDifferences(AudioProject audioProject, String remoteId, VersionComparisonDto versionComparisonDto) {
        ProjectInfo projectInfo = audioProject.getProjectInfo();
        Optional<ProjectInfoDto> projectInfoDifferences = versionComparisonDto.getProjectInfoDifferences();
        projectInfoDifferences.ifPresent(projectInfoDto -> {
            // Only the owner's reported name is taken; a name difference sent by any other member
            // is dropped.
            if(remoteId.contentEquals(projectInfo.getOwnerId())) {
                projectInfo.setName(projectInfoDto.getName());
            }
        });

        // These containers are fetched once for this member and shared by all the create, update
        // and delete steps below.
        ProjectParts projectParts = audioProject.getProjectParts();
        RemoteParts remoteParts = projectParts.getRemoteParts(remoteId);
        RemoteTracks remoteTracks = audioProject.getProjectTracks().getRemoteTracks(remoteId);
        RemoteArrangements remoteArrangements = audioProject.getRemoteArrangements(remoteId);

        // Creation goes from containers inward: parts, then tracks, then track parts, then takes.
        // A track part or take added in this pass can therefore find a track or track part created
        // just before it. For example, a new audio track carrying one new track part and one new
        // take is built in exactly that order within this call.
        createParts(remoteParts, versionComparisonDto.getPartDifferences());
        createAudioTracks(remoteTracks, versionComparisonDto.getAudioTrackDifferences());
        createAudioTrackParts(remoteTracks, versionComparisonDto.getAudioTrackPartDifferences(), projectParts);
        createAudioTakes(remoteTracks, versionComparisonDto.getAudioTakeDifferences());
        createMidiTracks(remoteTracks, versionComparisonDto.getMidiTrackDifferences());
        createMidiTrackParts(remoteTracks, versionComparisonDto.getMidiTrackPartDifferences(), projectParts);
        createMidiTakes(remoteTracks, versionComparisonDto.getMidiTakeDifferences());
        createArrangements(remoteArrangements, versionComparisonDto.getArrangementDifferences());

        // Updates look up existing objects by id. They run after every create step, so items added
        // moments ago are already in place.
        updateParts(remoteParts, versionComparisonDto.getPartDifferences());
        updateAudioTracks(remoteTracks, versionComparisonDto.getAudioTrackDifferences());
        updateAudioTrackParts(remoteTracks, versionComparisonDto.getAudioTrackPartDifferences());
        updateAudioTakes(remoteTracks, versionComparisonDto.getAudioTakeDifferences());
        updateMidiTracks(remoteTracks, versionComparisonDto.getMidiTrackDifferences());
        updateMidiTrackParts(remoteTracks, versionComparisonDto.getMidiTrackPartDifferences());
        updateMidiTakes(remoteTracks, versionComparisonDto.getMidiTakeDifferences());
        updateArrangements(remoteArrangements, versionComparisonDto.getArrangementDifferences());

        // Deletion reverses the creation order: takes before their track parts, track parts before
        // their tracks, and parts last. This matters because deleting a take or track part first
        // fetches its track, and for a take also its track part, and those must not have been
        // removed yet.
        deleteArrangements(remoteArrangements, versionComparisonDto.getArrangementDifferences());
        deleteMidiTakes(remoteTracks, versionComparisonDto.getMidiTakeDifferences());
        deleteMidiTrackParts(remoteTracks, versionComparisonDto.getMidiTrackPartDifferences());
        deleteMidiTracks(remoteTracks, versionComparisonDto.getMidiTrackDifferences());
        deleteAudioTakes(remoteTracks, versionComparisonDto.getAudioTakeDifferences());
        deleteAudioTrackParts(remoteTracks, versionComparisonDto.getAudioTrackPartDifferences());
        deleteAudioTracks(remoteTracks, versionComparisonDto.getAudioTrackDifferences());
        deleteParts(remoteParts, versionComparisonDto.getPartDifferences());
    }

    /**
     * Returns false only when the id is neither a project member nor a musician known to the
     * service. A newcomer is added as ACCEPTED and an INVITED member is promoted to ACCEPTED. Any
     * other status is left as it is.
     */
    private boolean ensureProjectMember(AudioProject audioProject, String remoteMemberId) {
        ProjectMembers members = audioProject.getProjectMembers();
        ProjectMember member = members.getMember(remoteMemberId);
        if(member == null) {
            Musician musician = musicianService.getMusician(remoteMemberId);
            if(musician == null) {
                return false;
            }
            audioProject.addMember(musician, MemberStatus.ACCEPTED);
        } else {
            if(member.getStatus() == MemberStatus.INVITED) {
                member.setStatus(MemberStatus.ACCEPTED);
            }
        }
        return true;
    }

    /**
     * Adds one part per entry in the missing list, before any track part of this pass is created.
     */
    private void createParts(RemoteParts remoteParts, ListDiffDto<PartDto> partDifferences) {
        for (PartDto partDto : partDifferences.getMissing()) {
            remoteParts.addPart(partDto);
        }
    }

    /**
     * Each changed entry is resolved by id among this member's parts and then updated in place.
     */
    private void updateParts(RemoteParts remoteParts, ListDiffDto<PartDto> partDifferences) {
        for (PartDto partDto : partDifferences.getChanged()) {
            RemotePart part = remoteParts.getPart(partDto.getId());
            shareStateRestore.apply(partDto, part);
        }
    }

    /**
     * Runs last of all deletions, after the track parts that carry a part id have already been
     * removed.
     */
    private void deleteParts(RemoteParts remoteParts, ListDiffDto<PartDto> partDifferences) {
        for (PartDto partDto : partDifferences.getDeleted()) {
            remoteParts.deletePart(partDto.getId());
        }
    }

    private void createAudioTracks(RemoteTracks remoteTracks, ListDiffDto<AudioTrackDto> audioTrackDifferences) {
        for (AudioTrackDto audioTrackDto : audioTrackDifferences.getMissing()) {
            // Each missing track opens two primary outputs, from default choices 0 and 1 under the
            // same "2" argument, and passes their names in that order. Three missing tracks
            // therefore mean six open calls.
            OutputChannel out1 = audioDriver.openPrimaryAudioOutput(defaultChoices.getDefaultOutput("2", 0));
            OutputChannel out2 = audioDriver.openPrimaryAudioOutput(defaultChoices.getDefaultOutput("2", 1));
            remoteTracks.addAudioTrack(audioTrackDto, Arrays.asList(out1.getName(), out2.getName()));
        }

    }

    private void updateAudioTracks(RemoteTracks remoteTracks, ListDiffDto<AudioTrackDto> audioTrackDifferences) {
        for (AudioTrackDto audioTrackDto : audioTrackDifferences.getChanged()) {
            // The track id must name an audio track that this member already holds.
            RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTrackDto.getId());
            shareStateRestore.apply(audioTrackDto, track);
        }
    }

    private void deleteAudioTracks(RemoteTracks remoteTracks, ListDiffDto<AudioTrackDto> audioTrackDifferences) {
        for (AudioTrackDto audioTrackDto : audioTrackDifferences.getDeleted()) {
            // Runs after the takes and track parts of audio tracks are gone, and just before parts
            // are deleted.
            remoteTracks.deleteAudioTrack(audioTrackDto.getId());
        }
    }

    private void createAudioTrackParts(RemoteTracks remoteTracks, ListDiffDto<AudioTrackPartDto> audioTrackPartDifferences, ProjectParts projectParts) {
        for (AudioTrackPartDto audioTrackPartDto : audioTrackPartDifferences.getMissing()) {
            // The part is looked up through the project's parts container rather than this
            // member's RemoteParts. If found, the new track part is linked to it; if not, the
            // track part is added without one. Either way its track must exist, which
            // createAudioTracks has already ensured for tracks new in this pass.
            projectParts.getPartOptionally(audioTrackPartDto.getPartId()).ifPresentOrElse(part -> {
                RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTrackPartDto.getTrackId());
                track.addTrackPart(audioTrackPartDto, part);
            }, () -> {
                RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTrackPartDto.getTrackId());
                track.addTrackPart(audioTrackPartDto);
            });
        }
    }

    private void updateAudioTrackParts(RemoteTracks remoteTracks, ListDiffDto<AudioTrackPartDto> audioTrackPartDifferences) {
        for (AudioTrackPartDto audioTrackPartDto : audioTrackPartDifferences.getChanged()) {
            RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTrackPartDto.getTrackId());
            // Track part ids are resolved inside their track, so the DTO's track id must name an
            // existing audio track.
            RemoteAudioTrackPart trackPart = track.getTrackPart(audioTrackPartDto.getId());
            shareStateRestore.apply(audioTrackPartDto, trackPart);
        }
    }

    private void deleteAudioTrackParts(RemoteTracks remoteTracks, ListDiffDto<AudioTrackPartDto> audioTrackPartDifferences) {
        for (AudioTrackPartDto audioTrackPartDto : audioTrackPartDifferences.getDeleted()) {
            RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTrackPartDto.getTrackId());
            // Runs after deleteAudioTakes, so takes of a removed track part are already gone, and
            // before deleteAudioTracks, which would remove the track fetched here.
            track.removeTrackPart(audioTrackPartDto.getId());
        }
    }

    private void createAudioTakes(RemoteTracks remoteTracks, ListDiffDto<AudioTakeDto> audioTakeDifferences) {
        for (AudioTakeDto audioTakeDto : audioTakeDifferences.getMissing()) {
            // A new take is restored into the track part it names, reached through its track. Both
            // must exist, either from before this call or from the create steps above.
            RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTakeDto.getTrackId());
            RemoteAudioTrackPart trackPart = track.getTrackPart(audioTakeDto.getTrackPartId());
            trackPart.restoreTake(audioTakeDto);
        }
    }

    private void updateAudioTakes(RemoteTracks remoteTracks, ListDiffDto<AudioTakeDto> audioTakeDifferences) {
        for (AudioTakeDto audioTakeDto : audioTakeDifferences.getChanged()) {
            RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTakeDto.getTrackId());
            RemoteAudioTrackPart trackPart = track.getTrackPart(audioTakeDto.getTrackPartId());
            // A changed take is found by walking track, track part and take ids in turn, then
            // updated in place.
            RemoteAudioTake take = trackPart.getTake(audioTakeDto.getId());
            shareStateRestore.apply(audioTakeDto, take);
        }
    }

    private void deleteAudioTakes(RemoteTracks remoteTracks, ListDiffDto<AudioTakeDto> audioTakeDifferences) {
        for (AudioTakeDto audioTakeDto : audioTakeDifferences.getDeleted()) {
            // Needs the take's track and track part still present, which is why audio takes are
            // deleted before audio track parts and tracks.
            RemoteAudioTrack track = remoteTracks.getAudioTrack(audioTakeDto.getTrackId());
            RemoteAudioTrackPart trackPart = track.getTrackPart(audioTakeDto.getTrackPartId());
            trackPart.removeTake(audioTakeDto.getId());
        }
    }

    private void createMidiTracks(RemoteTracks remoteTracks, ListDiffDto<MidiTrackDto> midiTrackDifferences) {
        for (MidiTrackDto midiTrackDto : midiTrackDifferences.getMissing()) {
            // Same output setup as for audio tracks: two outputs opened per new MIDI track, with
            // names passed in order 0 then 1.
            OutputChannel out1 = audioDriver.openPrimaryAudioOutput(defaultChoices.getDefaultOutput("2", 0));
            OutputChannel out2 = audioDriver.openPrimaryAudioOutput(defaultChoices.getDefaultOutput("2", 1));
            remoteTracks.addMidiTrack(midiTrackDto, Arrays.asList(out1.getName(), out2.getName()));
        }
    }

    private void updateMidiTracks(RemoteTracks remoteTracks, ListDiffDto<MidiTrackDto> midiTrackDifferences) {
        for (MidiTrackDto midiTrackDto : midiTrackDifferences.getChanged()) {
            // The id must name a MIDI track this member already holds.
            RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTrackDto.getId());
            shareStateRestore.apply(midiTrackDto, track);
        }
    }

    private void deleteMidiTracks(RemoteTracks remoteTracks, ListDiffDto<MidiTrackDto> midiTrackDifferences) {
        for (MidiTrackDto midiTrackDto : midiTrackDifferences.getDeleted()) {
            // MIDI tracks are removed after their takes and track parts, and before any audio
            // deletion begins.
            remoteTracks.deleteMidiTrack(midiTrackDto.getId());
        }
    }

    private void createMidiTrackParts(RemoteTracks remoteTracks, ListDiffDto<MidiTrackPartDto> midiTrackPartDifferences, ProjectParts projectParts) {
        for (MidiTrackPartDto midiTrackPartDto : midiTrackPartDifferences.getMissing()) {
            // Mirrors the audio case: the track part is linked to the part when the project's
            // parts hold it, otherwise it is added unlinked.
            projectParts.getPartOptionally(midiTrackPartDto.getPartId()).ifPresentOrElse(part -> {
                RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTrackPartDto.getTrackId());
                track.addTrackPart(midiTrackPartDto, part);
            }, () -> {
                RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTrackPartDto.getTrackId());
                track.addTrackPart(midiTrackPartDto);
            });
        }
    }

    private void updateMidiTrackParts(RemoteTracks remoteTracks, ListDiffDto<MidiTrackPartDto> midiTrackPartDifferences) {
        for (MidiTrackPartDto midiTrackPartDto : midiTrackPartDifferences.getChanged()) {
            RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTrackPartDto.getTrackId());
            // Resolved inside its track, so the DTO's track id must name an existing MIDI track.
            RemoteMidiTrackPart trackPart = track.getTrackPart(midiTrackPartDto.getId());
            shareStateRestore.apply(midiTrackPartDto, trackPart);
        }
    }

    private void deleteMidiTrackParts(RemoteTracks remoteTracks, ListDiffDto<MidiTrackPartDto> midiTrackPartDifferences) {
        for (MidiTrackPartDto midiTrackPartDto : midiTrackPartDifferences.getDeleted()) {
            // Runs after deleteMidiTakes, so takes of a removed track part are already gone, and
            // before deleteMidiTracks, which still needs the track fetched here.
            RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTrackPartDto.getTrackId());
            track.removeTrackPart(midiTrackPartDto.getId());
        }
    }

    private void createMidiTakes(RemoteTracks remoteTracks, ListDiffDto<MidiTakeDto> midiTakeDifferences) {
        for (MidiTakeDto midiTakeDto : midiTakeDifferences.getMissing()) {
            RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTakeDto.getTrackId());
            // Runs after createMidiTrackParts, so a take can land in a track part created in this
            // same pass.
            RemoteMidiTrackPart trackPart = track.getTrackPart(midiTakeDto.getTrackPartId());
            trackPart.restoreTake(midiTakeDto);
        }
    }

    private void updateMidiTakes(RemoteTracks remoteTracks, ListDiffDto<MidiTakeDto> midiTakeDifferences) {
        for (MidiTakeDto midiTakeDto : midiTakeDifferences.getChanged()) {
            RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTakeDto.getTrackId());
            RemoteMidiTrackPart trackPart = track.getTrackPart(midiTakeDto.getTrackPartId());
            // Same three-step walk as for audio takes: track, then track part, then take.
            RemoteMidiTake take = trackPart.getTake(midiTakeDto.getId());
            shareStateRestore.apply(midiTakeDto, take);
        }
    }

    private void deleteMidiTakes(RemoteTracks remoteTracks, ListDiffDto<MidiTakeDto> midiTakeDifferences) {
        for (MidiTakeDto midiTakeDto : midiTakeDifferences.getDeleted()) {
            RemoteMidiTrack track = remoteTracks.getMidiTrack(midiTakeDto.getTrackId());
            // Second deletion step, right after arrangements; the track and track part it walks
            // through are still present at this point.
            RemoteMidiTrackPart trackPart = track.getTrackPart(midiTakeDto.getTrackPartId());
            trackPart.removeTake(midiTakeDto.getId());
        }
    }

    private void createArrangements(RemoteArrangements remoteArrangements, ListDiffDto<ArrangementDto> arrangementDifferences) {
        for (ArrangementDto arrangementDto : arrangementDifferences.getMissing()) {
            // Arrangements are created after all track data and, in applyDifferences, are the last
            // kind to be created.
            remoteArrangements.addArrangement(arrangementDto);
        }
    }

    private void updateArrangements(RemoteArrangements remoteArrangements, ListDiffDto<ArrangementDto> arrangementDifferences) {
        for (ArrangementDto arrangementDto : arrangementDifferences.getChanged()) {
            // Each changed arrangement must already be held for this member under its id.
            RemoteArrangement arrangement = remoteArrangements.getArrangement(arrangementDto.getId());
            shareStateRestore.apply(arrangementDto, arrangement);
        }
    }

    private void deleteArrangements(RemoteArrangements remoteArrangements, ListDiffDto<ArrangementDto> arrangementDifferences) {
        for (ArrangementDto arrangementDto : arrangementDifferences.getDeleted()) {
            // Arrangements are the first kind deleted, before any take, track part, track or part.
            remoteArrangements.removeArrangement(arrangementDto.getId());
        }
    }
}
