/*
 * Connects a loaded AudioProject to the audio engine, the combined track registry, the click tone
 * player and the musician service, and undoes all of it on disconnect. ProjectControl calls
 * disconnect on the old project and then connect on the new one whenever the current project
 * changes. connect first copies the tracks that already exist into AllTracks. It then registers
 * JavaFX map listeners so that later additions and removals of tracks, parts and members keep
 * those services in step. The listener instances and the per-musician status listeners are kept in
 * fields so that disconnect and remote-track removal can detach exactly the objects that were
 * attached.
 */
package com.obletor.app.control;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.sequencer.AudioLocation;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.Parts;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.model.project.ProjectPreferences;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.track.common.AllTracks;
import com.obletor.app.model.track.common.Tracks;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.storage.project.ProjectAutoSave;
import com.obletor.app.sync.SyncService;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.loader.AllTrackViews;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.project.MemberStatus;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.value.ChangeListener;
import javafx.collections.MapChangeListener;

/**
 * There are multiple classes that have listeners to the project. These listeners need to be connected each time we
 * load a project, ensuring that data is synced up to the model.
 */
@Singleton
public class ProjectConnector {

    /**
     * Flat registry of owner and remote tracks. connectTracks fills it, the track change handlers
     * keep it in step, and disconnect empties it.
     */
    private final AllTracks allTracks;
    private final Sequencer sequencer;
    private final PartModeSequencer partModeSequencer;
    private final AudioLocation audioLocation;
    private final ClickTonePlayer clickTonePlayer;
    private final MusicianService musicianService;
    private final ProjectAutoSave projectAutoSave;
    private final SyncService syncService;
    private final AllTrackViews allTrackViews;
    private final AnimationProcessor animationProcessor;

    /**
     * These are stored once, so that handleRemoteTracksChange can remove the same instance it
     * added. A method reference evaluated again would not necessarily be the same object.
     */
    private final MapChangeListener<String, OwnerAudioTrack> ownerAudioTrackListener = this::handleOwnerAudioTrackChange;
    private final MapChangeListener<String, RemoteAudioTrack> remoteAudioTrackListener = this::handleRemoteAudioTrackChange;
    private final MapChangeListener<String, OwnerMidiTrack> ownerMidiTrackListener = this::handleOwnerMidiTrackChange;
    private final MapChangeListener<String, RemoteMidiTrack> remoteMidiTrackListener = this::handleRemoteMidiTrackChange;
    private final MapChangeListener<String, RemoteTracks> remoteTracksListener = this::handleRemoteTracksChange;

    // the musician id maps to the status change listener registered on that musician
    private final Map<String, ChangeListener<? super MusicianStatus>> musicianStatusListeners = new ConcurrentHashMap<>();

    /**
     * Only stores the injected services. Nothing is wired to a project until connect is called.
     */
    @Inject
    public ProjectConnector(AllTracks allTrack, Sequencer sequencer, PartModeSequencer partModeSequencer,
                            AudioLocation audioLocation, ClickTonePlayer clickTonePlayer,
                            MusicianService musicianService, ProjectAutoSave projectAutoSave,
                            SyncService syncService, AllTrackViews allTrackViews, AnimationProcessor animationProcessor) {
        this.allTracks = allTrack;
        this.sequencer = sequencer;
        this.partModeSequencer = partModeSequencer;
        this.audioLocation = audioLocation;
        this.clickTonePlayer = clickTonePlayer;
        this.musicianService = musicianService;
        this.projectAutoSave = projectAutoSave;
        this.syncService = syncService;
        this.allTrackViews = allTrackViews;
        this.animationProcessor = animationProcessor;
    }

    /**
     * The existing tracks are copied into AllTracks before the listeners are added. After that,
     * later changes arrive only through the listeners, and tracks already present are not handled
     * twice.
     */
    public void connect(AudioProject project) {
        sequencer.setAudioProject(project);

        setupClickTonePlayer(project);

        connectTracks(project);
        setupTrackListeners(project);

        setupPartListeners(project);

        setupMemberListeners(project);
        // This lambda captures this project. When a musician who is a member of the project
        // appears in the musician service, the project is synced and saved if required. The
        // listener lives until disconnect calls clearViewListeners on the musician service.
        musicianService.addViewListener(m -> {
            if (m.wasAdded() && project.getProjectMembers().hasMember(m.getValueAdded().getId())) {
                projectAutoSave.syncAndSaveIfRequired(project.getProjectId());
            }
        });
    }

    /**
     * Gives the click tone player the project preferences and configures each part from
     * allPartsStream. Parts added later are configured in handleAddedPart.
     */
    private void setupClickTonePlayer(AudioProject project) {
        ProjectPreferences projectPreferences = project.getProjectPreferences();
        clickTonePlayer.setProjectPreferences(projectPreferences);
        project.getProjectParts().allPartsStream().forEach(clickTonePlayer::configureClickTrackPart);
    }

    /**
     * Reverses connect by stopping playback state and clearing view listeners on the owner tracks
     * and parts, on each remote group and on the containers. It also empties the track registry
     * and views. A status listener is detached only when musicianService still finds the musician
     * by its id. The map of status listeners is cleared in either case.
     */
    public void disconnect(AudioProject project) {
        sequencer.clear();
        audioLocation.clear();
        clickTonePlayer.clearProject();

        ProjectTracks projectTracks = project.getProjectTracks();
        projectTracks.getOwnerTracks().clearViewListeners();
        projectTracks.getAllRemoteTracks().forEach(Tracks::clearViewListeners);
        projectTracks.clearViewListeners();

        ProjectParts projectParts = project.getProjectParts();
        projectParts.getOwnerParts().clearViewListeners();
        projectParts.getAllRemoteParts().forEach(Parts::clearViewListeners);
        projectParts.clearViewListeners();

        ProjectMembers projectMembers = project.getProjectMembers();
        projectMembers.clearViewListeners();

        audioLocation.clearCurrentPartChangeListeners();

        allTracks.clearTracks();
        allTrackViews.clearViews();


        // musician
        for (var entry : musicianStatusListeners.entrySet()) {
            musicianService.getMusicianOptionally(entry.getKey()).ifPresent(m ->
                            m.status().removeListener(entry.getValue()));
        }
        musicianStatusListeners.clear();
        musicianService.clearViewListeners();
    }

    /**
     * Registers status listeners for the members already present and then for members added later.
     * Member removals are not handled here.
     */
    private void setupMemberListeners(AudioProject project) {
        for (ProjectMember projectMember : project.getProjectMembers().getMembers()) {
            addStatusListener(project, projectMember);
        }
        project.getProjectMembers().addViewListener(memberChange -> handleAddedMember(project, memberChange));
    }

    private void handleAddedMember(AudioProject project, MapChangeListener.Change<? extends String, ? extends ProjectMember> memberChange) {
        if (memberChange.wasAdded()) {
            addStatusListener(project, memberChange.getValueAdded());
        }
    }

    /**
     * Only members whose status is ACCEPTED at registration get a listener. The listener checks
     * ACCEPTED again when the status changes, because it holds the member object and reads its
     * current status. For example, if a member is still ACCEPTED and their musician status moves
     * from OFFLINE to ONLINE, a two-way sync for that member is started.
     */
    private void addStatusListener(AudioProject project, ProjectMember projectMember) {
        if (projectMember.getStatus() == MemberStatus.ACCEPTED) {
            String memberId = projectMember.getId();
            musicianService.getMusicianOptionally(memberId).ifPresent(musician -> {
                String projectId = project.getProjectInfo().getProjectId();
                ChangeListener<? super MusicianStatus> musicianStatusListener = (observable, oldStatus, newStatus) -> {
                    if (projectMember.getStatus() == MemberStatus.ACCEPTED &&
                        newStatus == MusicianStatus.ONLINE) {
                        syncService.syncProjectMemberTwoWay(projectId, memberId);
                    }
                };
                // The listener is recorded under the musician id so that disconnect can find it
                // and remove it from that musician's status property.
                this.musicianStatusListeners.put(musician.getId(), musicianStatusListener);
                musician.status().addListener(musicianStatusListener);
            });
        }
    }

    private void connectTracks(AudioProject project) {
        connectOwnerTracks(project);
        connectRemoteTracks(project);
    }

    /**
     * Adds every owner audio track and then every owner MIDI track of the project to the shared
     * registry.
     */
    private void connectOwnerTracks(AudioProject project) {

        OwnerTracks ownerTracks = project.getOwnerTracks();
        for (OwnerAudioTrack track : ownerTracks.getAudioTracks()) {
            allTracks.addOwnerAudioTrack(track);
        }
        for (OwnerMidiTrack track : ownerTracks.getMidiTracks()) {
            allTracks.addOwnerMidiTrack(track);
        }
    }

    /**
     * Walks every remote track group and adds its audio and MIDI tracks.
     */
    private void connectRemoteTracks(AudioProject project) {
        for (RemoteTracks remoteTracks : project.getProjectTracks().getAllRemoteTracks()) {
            for (RemoteAudioTrack track : remoteTracks.getAudioTracks()) {
                allTracks.addRemoteAudioTrack(track);
            }
            for (RemoteMidiTrack track : remoteTracks.getMidiTracks()) {
                allTracks.addRemoteMidiTrack(track);
            }
        }
    }

    /**
     * Attaches listeners to the owner track maps and to each existing remote group. The listener
     * on the map of remote groups gives groups that appear later the same track listeners.
     */
    private void setupTrackListeners(AudioProject project) {
        project.getOwnerTracks().addAudioTracksViewListener(ownerAudioTrackListener);
        project.getOwnerTracks().addMidiTracksViewListener(ownerMidiTrackListener);

        project.getProjectTracks().getAllRemoteTracks().forEach(remoteTracks -> {
            remoteTracks.addAudioTracksViewListener(remoteAudioTrackListener);
            remoteTracks.addMidiTracksViewListener(remoteMidiTrackListener);
        });
        project.getProjectTracks().addRemoteTracksViewListener(remoteTracksListener);
    }

    /**
     * One change can report both an addition and a removal when a group is replaced under the same
     * key. Both branches run in that case. For a removed group the listeners are detached first,
     * and then each of its tracks is taken out of AllTracks.
     */
    private void handleRemoteTracksChange(MapChangeListener.Change<? extends String, ? extends RemoteTracks> remoteTracksChange) {
        if (remoteTracksChange.wasAdded()) {
            RemoteTracks remoteTracks = remoteTracksChange.getValueAdded();
            remoteTracks.addAudioTracksViewListener(remoteAudioTrackListener);
            remoteTracks.addMidiTracksViewListener(remoteMidiTrackListener);
        }
        if (remoteTracksChange.wasRemoved()) {
            RemoteTracks remoteTracks = remoteTracksChange.getValueRemoved();
            remoteTracks.removeAudioTracksListener(remoteAudioTrackListener);
            remoteTracks.removeMidiTracksListener(remoteMidiTrackListener);
            for (RemoteAudioTrack track : remoteTracks.getAudioTracks()) {
                allTracks.removeRemoteAudioTrack(track);
            }
            for (RemoteMidiTrack track : remoteTracks.getMidiTracks()) {
                allTracks.removeRemoteMidiTrack(track);
            }
        }
    }


    /**
     * Removal is handled before addition, so replacing a key swaps the tracks. For example,
     * putting a new track under an existing id "t1" reports both a removal and an addition: the
     * old track leaves AllTracks and the new one enters it. The three handlers below follow the
     * same pattern for their track types.
     */
    private void handleOwnerAudioTrackChange(MapChangeListener.Change<? extends String, ? extends OwnerAudioTrack> change) {
        if (change.wasRemoved()) {
            allTracks.removeOwnerAudioTrack(change.getValueRemoved());
        }

        if (change.wasAdded()) {
            OwnerAudioTrack ownerAudioTrack = change.getValueAdded();
            allTracks.addOwnerAudioTrack(ownerAudioTrack);
        }
    }

    private void handleRemoteAudioTrackChange(MapChangeListener.Change<? extends String, ? extends RemoteAudioTrack> change) {
        if (change.wasRemoved()) {
            allTracks.removeRemoteAudioTrack(change.getValueRemoved());
        }

        if (change.wasAdded()) {
            RemoteAudioTrack remoteAudioTrack = change.getValueAdded();
            allTracks.addRemoteAudioTrack(remoteAudioTrack);
        }
    }

    private void handleOwnerMidiTrackChange(MapChangeListener.Change<? extends String, ? extends OwnerMidiTrack> change) {
        if (change.wasRemoved()) {
            allTracks.removeOwnerMidiTrack(change.getValueRemoved());
        }

        if (change.wasAdded()) {
            OwnerMidiTrack ownerMidiTrack = change.getValueAdded();
            allTracks.addOwnerMidiTrack(ownerMidiTrack);
        }
    }

    private void handleRemoteMidiTrackChange(MapChangeListener.Change<? extends String, ? extends RemoteMidiTrack> change) {
        if (change.wasRemoved()) {
            allTracks.removeRemoteMidiTrack(change.getValueRemoved());
        }

        if (change.wasAdded()) {
            RemoteMidiTrack remoteMidiTrack = change.getValueAdded();
            allTracks.addRemoteMidiTrack(remoteMidiTrack);
        }
    }

    /**
     * Watches owner parts, the map of remote part groups and each existing remote group. Adding,
     * removing or archiving a part can therefore move the next part of the part-mode sequencer.
     */
    private void setupPartListeners(AudioProject project) {
        ProjectParts projectParts = project.getProjectParts();

        // check if current part has been deleted
        projectParts.getOwnerParts().addViewListener(c -> handlePartChange(c, project));
        projectParts.addRemotePartsViewListener(c -> handleRemotePartsChange(c, project));
        // Groups already present get their listener here. Groups added later get theirs in
        // handleRemotePartsChange.
        projectParts.getAllRemoteParts().forEach(remoteParts -> remoteParts.addViewListener(c -> handlePartChange(c, project)));

        // a part that becomes archived is treated as removed
        projectParts.allPartsStream().forEach(part ->
                part.archivedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue) {
                        handleRemovedPart(part, project);
                    }
                }));

        // When the current part changes, its id is stored in the project preferences. An empty new
        // part leaves the preference as it is, but the part locations are still shown again.
        audioLocation.addCurrentPartChangeListener((oldPart, newPart) -> {
            newPart.ifPresent(part -> setCurrentPartPreference(project, part));
            animationProcessor.showCurrentPartLocations();
        });
    }

    private void setCurrentPartPreference(AudioProject project, SequencedPart part) {
        project.getProjectPreferences().setCurrentPartId(part.getId());
    }

    /**
     * Removal runs before addition, so a part replaced under the same key is first dropped as the
     * next part and then may be set as the next part again.
     */
    private void handlePartChange(MapChangeListener.Change<? extends String, ? extends Part> partChange, AudioProject project) {
        handleRemovedPart(partChange, project);
        handleAddedPart(partChange, project);
    }

    /**
     * Only added groups get a part listener. A removed group is not handled here.
     */
    private void handleRemotePartsChange(MapChangeListener.Change<? extends String, ? extends RemoteParts> remotePartsChange, AudioProject project) {
        if (remotePartsChange.wasAdded()) {
            remotePartsChange.getValueAdded().addViewListener(c -> handlePartChange(c, project));
        }
    }

    /**
     * Each added part is configured for the click track and watched for archiving. If the
     * sequencer has no next part yet, an unarchived added part becomes the next part. For example,
     * the first part added to an empty project becomes the next part.
     */
    private void handleAddedPart(MapChangeListener.Change<? extends String, ? extends Part> change, AudioProject project) {
        if (change.wasAdded()) {
            Part addedPart = change.getValueAdded();
            clickTonePlayer.configureClickTrackPart(addedPart);
            addedPart.archivedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    handleRemovedPart(addedPart, project);
                }
            });
            if (!addedPart.isArchived()) {
                if (partModeSequencer.getNextPart() == null) {
                    partModeSequencer.setNextPart(addedPart);
                }
            }
        }
    }

    private void handleRemovedPart(MapChangeListener.Change<? extends String, ? extends Part> partChange, AudioProject project) {
        if (partChange.wasRemoved()) {
            Part removedPart = partChange.getValueRemoved();
            handleRemovedPart(removedPart, project);
        }
    }

    /**
     * The comparison is by reference. When no part is left unarchived, the sequencer and the audio
     * location are cleared instead of pointing at the removed part.
     */
    private void handleRemovedPart(Part removedPart, AudioProject project) {
        // if the removed part is the next part, switch to the first unarchived part, or clear when there is none
        if (partModeSequencer.getNextPart() == removedPart) {
            // The order of allPartsStream decides which unarchived part replaces the removed one.
            Optional<Part> firstAvailable = project.getProjectParts().allPartsStream().filter(part -> !part.isArchived()).findFirst();
            if (firstAvailable.isPresent()) {
                partModeSequencer.setNextPart(firstAvailable.get());
            } else {
                sequencer.clear();
                audioLocation.clear();
            }
        }
    }
}
