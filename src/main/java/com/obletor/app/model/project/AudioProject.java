/*
 * Aggregates one project's info, tracks, parts, arrangements, comments, members and preferences
 * with the audio and MIDI vaults, and keeps these containers in step as members and parts change.
 * Adding a member subscribes to its status, so that when it is ACCEPTED the member gets its own
 * remote tracks, parts, arrangements and comments. Removing a member deletes its parts and
 * containers. After loading, setupPostLoadListeners wires map listeners so parts added or removed
 * are mirrored on the tracks, new tracks receive the existing parts, and part timing changes reach
 * the tracks. accept walks the whole tree for visitors in a fixed order.
 */
package com.obletor.app.model.project;

import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.comment.ProjectComments;
import com.obletor.app.model.comment.RemoteComments;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.take.TakeFileLocator;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.musician.Musician;
import com.obletor.app.storage.audio.AudioVault;
import com.obletor.app.storage.audio.TakeStorageVisitor;
import com.obletor.app.storage.midi.MidiVault;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectMemberDto;

import java.nio.file.Path;

import javafx.collections.MapChangeListener;

public class AudioProject implements ProjectComponent {

    private final ProjectInfo projectInfo;
    private final ProjectTracks projectTracks;
    private final ProjectParts projectParts;
    private final ProjectArrangements projectArrangements;
    private final ProjectComments projectComments;
    private final ProjectMembers projectMembers;
    private final ProjectPreferences projectPreferences;

    private final AudioVault audioVault;
    private final MidiVault midiVault;

    private final TakeStorageVisitor takeStorageVisitor;

    /**
     * The constructor does not set this; AudioProjectFactory.createAudioProject fills it from the
     * current profile, and until then it is null.
     */
    private String localUserId;

    public AudioProject(ProjectInfo projectInfo,
                        ProjectTracks projectTracks,
                        ProjectParts projectParts,
                        ProjectArrangements projectArrangements,
                        ProjectComments projectComments,
                        ProjectMembers projectMembers,
                        ProjectPreferences projectPreferences,
                        AudioVault audioVault,
                        MidiVault midiVault,
                        TakeStorageVisitor takeStorageVisitor) {
        this.projectInfo = projectInfo;
        this.projectTracks = projectTracks;
        this.projectParts = projectParts;
        this.projectArrangements = projectArrangements;
        this.projectComments = projectComments;
        this.projectMembers = projectMembers;
        this.projectPreferences = projectPreferences;
        this.audioVault = audioVault;
        this.midiVault = midiVault;
        this.takeStorageVisitor = takeStorageVisitor;
    }

    /**
     * Meant for after the project's content is loaded: it scans the parts and remote containers
     * present at call time, and its map listeners cover containers and items added later.
     */
    public void setupPostLoadListeners() {
        setupTrackChangeEventListeners();
        setupPartChangeEventListeners();
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public ProjectMembers getProjectMembers() {
        return projectMembers;
    }

    /**
     * Registers the member and then listens to its status. Both the listener and the immediate
     * call after it go through setupContainersForStatus. A member that is already ACCEPTED gets
     * its containers now, and a pending member gets them when its status changes to ACCEPTED.
     */
    public void addMember(ProjectMember projectMember) {
        projectMembers.addMember(projectMember);
        String memberId = projectMember.getId();
        projectMember.status().addListener((observable, oldValue, newValue) ->
                setupContainersForStatus(memberId, newValue));
        setupContainersForStatus(memberId, projectMember.getStatus());
    }

    /**
     * Both overloads let ProjectMembers build the member from its input, then pass the result to
     * addMember(ProjectMember) to wire up its status.
     */
    public ProjectMember addMember(ProjectMemberDto memberDto) {
        ProjectMember member = projectMembers.addMember(memberDto);
        addMember(member);
        return member;
    }

    public ProjectMember addMember(Musician musician, MemberStatus newStatus) {
        ProjectMember member = projectMembers.addMember(musician, newStatus);
        addMember(member);
        return member;
    }

    /**
     * Order matters. The parts are deleted through the member's RemoteParts container while that
     * container still exists, so any part listener on it sees the removals. Only after that are
     * the containers dropped and the member deleted.
     */
    public void removeMember(ProjectMember projectMember) {
        String memberId = projectMember.getId();
        removePartsFromProject(memberId);
        removeMemberContainers(memberId);
        projectMembers.deleteMember(memberId);
    }

    public ProjectParts getProjectParts() {
        return projectParts;
    }

    public OwnerParts getOwnerParts() {
        return projectParts.getOwnerParts();
    }

    public RemoteParts getRemoteParts(String memberId) {
        return projectParts.getRemoteParts(memberId);
    }

    public ProjectTracks getProjectTracks() {
        return projectTracks;
    }

    public OwnerTracks getOwnerTracks() {
        return projectTracks.getOwnerTracks();
    }

    public RemoteTracks getRemoteTracks(String memberId) {
        return projectTracks.getRemoteTracks(memberId);
    }

    public ProjectArrangements getProjectArrangements() {
        return projectArrangements;
    }

    public OwnerArrangements getOwnerArrangements() {
        return projectArrangements.getOwnerArrangements();
    }

    public void addRemoteArrangements(String projectMemberId) {
        projectArrangements.addRemoteArrangements(projectMemberId);
    }

    public RemoteArrangements getRemoteArrangements(String projectMemberId) {
        return projectArrangements.getRemoteArrangements(projectMemberId);
    }

    public void addProjectArrangementsListener(MapChangeListener<? super String, ? super RemoteArrangements> listener) {
        projectArrangements.addListener(listener);
    }

    public ProjectComments getProjectComments(){
        return projectComments;
    }

    public RemoteComments getRemoteComments(String remoteId){
        return projectComments.getRemoteComments(remoteId);
    }

    public ProjectPreferences getProjectPreferences() {
        return projectPreferences;
    }

    /**
     * Both vaults are pointed at the same project directory.
     */
    public void setLocation(Path projectPath) {
        audioVault.setLocation(projectPath);
        midiVault.setLocation(projectPath);
    }

    public TakeStorageVisitor getTakeStorageVisitor() {
        return takeStorageVisitor;
    }

    public TakeFileLocator getAudioVaultFileLocator() {
        return audioVault.getTakeFileLocator();
    }

    public TakeFileLocator getMidiVaultFileLocator() {
        return midiVault.getTakeFileLocator();
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public void setLocalUserId(String localUserId) {
        this.localUserId = localUserId;
    }

    public String getProjectId() {
        return projectInfo.getProjectId();
    }

    /**
     * Visits this project first, then its components in this fixed order; a visitor that needs
     * members seen before parts, for example, relies on this sequence.
     */
    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        projectInfo.accept(visitor);
        projectMembers.accept(visitor);
        projectParts.accept(visitor);
        projectTracks.accept(visitor);
        projectArrangements.accept(visitor);
        projectComments.accept(visitor);
        projectPreferences.accept(visitor);
    }

    /**
     * Parts that already exist get a timing listener here, and later parts get one in
     * addPartToTracks. Owner parts take a single listener through a setter, while each RemoteParts
     * container gets its own. The remote-parts map listener covers containers created after this
     * call, such as when a member is accepted.
     */
    private void setupPartChangeEventListeners() {
        projectParts.allPartsStream().forEach(this::setPartTimingChangeListener);

        projectParts.setOwnerPartProjectListener(this::handlePartChange);
        projectParts.addRemotePartsProjectListener(this::handleRemotePartsChange);
        projectParts.getAllRemoteParts()
                .forEach(rp -> rp.addProjectListener(this::handlePartChange));
    }

    /**
     * Only additions are handled: a removed container needs no listener, and removeMember deletes
     * its parts separately.
     */
    private void handleRemotePartsChange(MapChangeListener.Change<? extends String, ? extends RemoteParts> remoteParts) {
        if (remoteParts.wasAdded()) remoteParts.getValueAdded().addProjectListener(this::handlePartChange);
    }

    /**
     * In a JavaFX map change, replacing a key's value reports both a removal and an addition.
     * Removal runs first, so the old part's track parts are gone before the new part is added to
     * every track.
     */
    private void handlePartChange(MapChangeListener.Change<? extends String, ? extends Part> c) {
        if (c.wasRemoved()) removePartFromTracks(c.getValueRemoved().getId());
        if (c.wasAdded()) addPartToTracks(c.getValueAdded());
    }

    /**
     * Every track receives the part, and the part gets a timing listener so later timing edits
     * reach the tracks.
     */
    private void addPartToTracks(Part part) {
        projectTracks.allTracksStream().forEach(track -> track.addPart(part));
        setPartTimingChangeListener(part);
    }

    /**
     * Tracks are searched by part id, and a track without a matching track part is skipped, so an
     * id no track uses changes nothing.
     */
    private void removePartFromTracks(String partId) {
        projectTracks.allTracksStream().forEach(track -> {
            var trackPartOption = track.getTrackPartByPartIdOptionally(partId);
            trackPartOption.ifPresent(trackPart -> track.removeTrackPart(trackPart.getId()));
         });
    }

    /**
     * Only ACCEPTED creates containers. Any other status, or a change away from ACCEPTED, leaves
     * the existing containers untouched.
     */
    private void setupContainersForStatus(String memberId, MemberStatus status) {
        if (status == MemberStatus.ACCEPTED) addMemberToContainers(memberId);
    }

    private void removePartsFromProject(String memberId) {
        RemoteParts remoteParts = projectParts.getRemoteParts(memberId);
        for (RemotePart part : remoteParts.getParts()) {
            remoteParts.deletePart(part.getId());
        }
    }

    /**
     * Creates remote tracks, parts, arrangements and comments keyed by this member id.
     */
    private void addMemberToContainers(String projectMemberId) {
        projectTracks.addRemoteTracks(projectMemberId);
        projectParts.addRemoteParts(projectMemberId);
        projectArrangements.addRemoteArrangements(projectMemberId);
        projectComments.addRemoteComments(projectMemberId);
    }

    private void removeMemberContainers(String projectMemberId) {
        projectTracks.removeRemoteTracks(projectMemberId);
        projectParts.removeRemoteParts(projectMemberId);
        projectArrangements.removeRemoteArrangements(projectMemberId);
    }

    /**
     * Owner tracks and the remote track containers that exist now get listeners straight away. The
     * remote-tracks map listener covers containers added later, such as when a member is accepted
     * after loading.
     */
    private void setupTrackChangeEventListeners() {
        OwnerTracks ownerTracks = projectTracks.getOwnerTracks();
        ownerTracks.addAudioTracksProjectListener(this::configureTrackChange);
        ownerTracks.addMidiTracksProjectListener(this::configureTrackChange);
        projectTracks.getAllRemoteTracks()
                .forEach(remoteTracks -> {
                    remoteTracks.addAudioTracksProjectListener(this::configureTrackChange);
                    remoteTracks.addMidiTracksProjectListener(this::configureTrackChange);
                });
        projectTracks.addRemoteTracksListener(remoteChange -> {
            if (remoteChange.wasAdded()) {
                RemoteTracks remoteTracks = remoteChange.getValueAdded();
                remoteTracks.addAudioTracksProjectListener(this::configureTrackChange);
                remoteTracks.addMidiTracksProjectListener(this::configureTrackChange);
            }
        });
    }

    /**
     * Removed tracks need no handling here; only an added track is given the project's parts.
     */
    private void configureTrackChange(MapChangeListener.Change<? extends String, ? extends Track<?,?>> trackChange) {
        if (trackChange.wasAdded()) configureAddedTrack(trackChange.getValueAdded());
    }

    /**
     * A new track receives every part from allPartsStream, so a track added after parts exist
     * still holds all of them.
     */
    private void configureAddedTrack(Track<?, ?> track) {
        projectParts.allPartsStream().forEach(track::addPart);
    }

    /**
     * The listener ignores the old and new values and has projectTracks update the timing from the
     * part itself.
     */
    private void setPartTimingChangeListener(Part part) {
        part.addTimingChangeListener((timing, oldValue, newValue) -> projectTracks.updateTiming(part));
    }

}
