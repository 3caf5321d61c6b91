/*
 * Builds the views of an open project from FXML. Each public method loads one fixed FXML resource,
 * gives the passed model object to that view's controller and returns the loaded view. Embedded
 * views come from loadFxmlView and are placed by the caller. Dialogs come from loadFxmlModal, and
 * all but the clean-up dialog are shown with showAndWait before the method returns. Single-track
 * views go further: their roots carry the track, they are wrapped by the track view factory,
 * recorded in AllTrackViews under the track id and handed to the animation processor. Part views
 * are wrapped the same way but not recorded.
 */
package com.obletor.app.ui.view.loader;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangementStep;
import com.obletor.app.model.comment.OwnerComment;
import com.obletor.app.model.comment.RemoteComment;
import com.obletor.app.model.entity.PositionedEntity;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.ui.controller.arrangement.ArchivedArrangementController;
import com.obletor.app.ui.controller.arrangement.ArchivedArrangementsController;
import com.obletor.app.ui.controller.arrangement.ArrangementDeleteController;
import com.obletor.app.ui.controller.arrangement.OwnerArrangementController;
import com.obletor.app.ui.controller.arrangement.OwnerArrangementStepController;
import com.obletor.app.ui.controller.arrangement.RemoteArrangementController;
import com.obletor.app.ui.controller.arrangement.RemoteArrangementStepController;
import com.obletor.app.ui.controller.comment.OwnerCommentController;
import com.obletor.app.ui.controller.comment.RemoteCommentController;
import com.obletor.app.ui.controller.comment.TakeCommentsController;
import com.obletor.app.ui.controller.parts.ArchivedPartController;
import com.obletor.app.ui.controller.parts.ArchivedPartsController;
import com.obletor.app.ui.controller.parts.OwnerPartController;
import com.obletor.app.ui.controller.parts.OwnerPartsController;
import com.obletor.app.ui.controller.parts.PartCopyController;
import com.obletor.app.ui.controller.parts.PartDeleteController;
import com.obletor.app.ui.controller.parts.RemotePartController;
import com.obletor.app.ui.controller.parts.RemotePartsController;
import com.obletor.app.ui.controller.parts.UpdatePartController;
import com.obletor.app.ui.controller.project.ProjectMemberController;
import com.obletor.app.ui.controller.project.ProjectMembersController;
import com.obletor.app.ui.controller.project.SendProjectInviteController;
import com.obletor.app.ui.controller.projects.ProjectSummaryController;
import com.obletor.app.ui.controller.takes.AudioTakeCopyController;
import com.obletor.app.ui.controller.takes.MidiTakeCopyController;
import com.obletor.app.ui.controller.takes.TakeInfoController;
import com.obletor.app.ui.controller.tracks.ArchivedAudioTrackController;
import com.obletor.app.ui.controller.tracks.ArchivedAudioTracksController;
import com.obletor.app.ui.controller.tracks.ArchivedMidiTrackController;
import com.obletor.app.ui.controller.tracks.ArchivedMidiTracksController;
import com.obletor.app.ui.controller.tracks.EditTrackController;
import com.obletor.app.ui.controller.tracks.OwnerAudioTrackController;
import com.obletor.app.ui.controller.tracks.OwnerAudioTracksCleanupController;
import com.obletor.app.ui.controller.tracks.OwnerMidiTrackController;
import com.obletor.app.ui.controller.tracks.OwnerMidiTrackPartEditorController;
import com.obletor.app.ui.controller.tracks.OwnerTracksController;
import com.obletor.app.ui.controller.tracks.RemoteAudioTrackController;
import com.obletor.app.ui.controller.tracks.RemoteMidiTrackController;
import com.obletor.app.ui.controller.tracks.RemoteTracksController;
import com.obletor.app.ui.controller.tracks.TrackDeleteController;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.view.animation.AnimationProcessor;
import com.obletor.app.ui.view.part.OwnerPartView;
import com.obletor.app.ui.view.part.PartViewInjectory;
import com.obletor.app.ui.view.part.RemotePartView;
import com.obletor.app.ui.view.track.OwnerAudioTrackView;
import com.obletor.app.ui.view.track.OwnerMidiTrackView;
import com.obletor.app.ui.view.track.RemoteAudioTrackView;
import com.obletor.app.ui.view.track.RemoteMidiTrackView;
import com.obletor.app.ui.view.track.TrackView;
import com.obletor.app.ui.view.track.TrackViewInjectory;

import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

/**
 * One loader per injector, so every track view loaded through it goes into the same AllTrackViews
 * instance held in the field below.
 */
@Singleton
public class ProjectViewLoader extends BaseViewLoader {

    /**
     * Classpath locations of the FXML resources, grouped by area. Each loader method reads exactly
     * one of them, so a moved or renamed resource is changed only here. This first group covers
     * the members list, a single member, the invite dialog and the project summary.
     */
    private static final String PROJECT_MEMBERS = "/fxml/project/ProjectMembers.fxml";
    private static final String PROJECT_MEMBER = "/fxml/project/ProjectMember.fxml";
    private static final String SEND_PROJECT_INVITE = "/fxml/project/SendProjectInvite.fxml";
    private static final String PROJECT_SUMMARY = "/fxml/projects/ProjectSummary.fxml";

    /**
     * Track resources: the owner and remote track collections, one view for each kind of single
     * track (owner or remote, audio or MIDI), the MIDI part editor and the edit, delete and
     * clean-up dialogs.
     */
    private static final String OWNER_TRACKS = "/fxml/tracks/OwnerTracks.fxml";
    private static final String REMOTE_TRACKS = "/fxml/tracks/RemoteTracks.fxml";
    private static final String OWNER_AUDIO_TRACK = "/fxml/tracks/OwnerAudioTrack.fxml";
    private static final String OWNER_MIDI_TRACK = "/fxml/tracks/OwnerMidiTrack.fxml";
    private static final String REMOTE_AUDIO_TRACK = "/fxml/tracks/RemoteAudioTrack.fxml";
    private static final String REMOTE_MIDI_TRACK = "/fxml/tracks/RemoteMidiTrack.fxml";
    private static final String MIDI_TRACK_PART_EDITOR = "/fxml/tracks/OwnerMidiTrackPartEditor.fxml";
    private static final String EDIT_TRACK = "/fxml/tracks/EditTrack.fxml";
    private static final String TRACK_DELETE = "/fxml/tracks/TrackDelete.fxml";
    private static final String TRACKS_CLEANUP = "/fxml/tracks/OwnerAudioTracksCleanup.fxml";

    /**
     * Take resources: the embedded info view and the audio and MIDI copy dialogs, each loaded by
     * its own method.
     */
    private static final String TAKE_INFO = "/fxml/takes/TakeInfo.fxml";
    private static final String AUDIO_TAKE_COPY = "/fxml/takes/AudioTakeCopy.fxml";
    private static final String MIDI_TAKE_COPY = "/fxml/takes/MidiTakeCopy.fxml";

    /**
     * Comment resources: the comments dialog for a take, plus one embedded view for each comment
     * kind.
     */
    private static final String TAKE_COMMENTS = "/fxml/comments/TakeComments.fxml";
    private static final String OWNER_COMMENT = "/fxml/comments/OwnerComment.fxml";
    private static final String REMOTE_COMMENT = "/fxml/comments/RemoteComment.fxml";

    /**
     * Part resources: the owner and remote collections and single parts, plus the update, copy and
     * delete dialogs.
     */
    private static final String OWNER_PARTS = "/fxml/parts/OwnerParts.fxml";
    private static final String REMOTE_PARTS = "/fxml/parts/RemoteParts.fxml";
    private static final String OWNER_PART = "/fxml/parts/OwnerPart.fxml";
    private static final String REMOTE_PART = "/fxml/parts/RemotePart.fxml";
    private static final String UPDATE_PART = "/fxml/parts/UpdatePart.fxml";
    private static final String PART_COPY = "/fxml/parts/PartCopy.fxml";
    private static final String PART_DELETE = "/fxml/parts/PartDelete.fxml";

    /**
     * Arrangement resources: owner and remote arrangements and their steps, plus the delete
     * dialog.
     */
    private static final String OWNER_ARRANGEMENT = "/fxml/arrangements/OwnerArrangement.fxml";
    private static final String REMOTE_ARRANGEMENT = "/fxml/arrangements/RemoteArrangement.fxml";
    private static final String OWNER_ARRANGEMENT_STEP = "/fxml/arrangements/OwnerArrangementStep.fxml";
    private static final String REMOTE_ARRANGEMENT_STEP = "/fxml/arrangements/RemoteArrangementStep.fxml";
    private static final String ARRANGEMENT_DELETE = "/fxml/arrangements/ArrangementDelete.fxml";

    /**
     * Archive resources: one collection view and one single-item view each for parts, audio
     * tracks, MIDI tracks and arrangements.
     */
    private static final String ARCHIVED_PARTS = "/fxml/archives/ArchivedParts.fxml";
    private static final String ARCHIVED_PART = "/fxml/archives/ArchivedPart.fxml";
    private static final String ARCHIVED_AUDIO_TRACKS = "/fxml/archives/ArchivedAudioTracks.fxml";
    private static final String ARCHIVED_AUDIO_TRACK = "/fxml/archives/ArchivedAudioTrack.fxml";
    private static final String ARCHIVED_MIDI_TRACKS = "/fxml/archives/ArchivedMidiTracks.fxml";
    private static final String ARCHIVED_MIDI_TRACK = "/fxml/archives/ArchivedMidiTrack.fxml";
    private static final String ARCHIVED_ARRANGEMENTS = "/fxml/archives/ArchivedArrangements.fxml";
    private static final String ARCHIVED_ARRANGEMENT = "/fxml/archives/ArchivedArrangement.fxml";

    /**
     * Shared registry that receives every single-track view loaded here, keyed by track id.
     */
    private final AllTrackViews allTrackViews;
    private final TrackViewInjectory trackViewInjectory;
    private final PartViewInjectory partViewInjectory;
    /**
     * Resolved through the provider on each track load rather than once at construction.
     */
    private final Provider<AnimationProcessor> animationProcessorProvider;

    @Inject
    public ProjectViewLoader(AllTrackViews allTrackViews,
                             TrackViewInjectory trackViewInjectory,
                             PartViewInjectory partViewInjectory,
                             Provider<AnimationProcessor> animationProcessorProvider,
                             ResourceLoader resourceLoader,
                             WindowsService windowService) {
        // Passed to the base loader, which supplies the loadFxmlView and loadFxmlModal methods
        // used throughout.
        super(resourceLoader, windowService);
        this.allTrackViews = allTrackViews;
        this.trackViewInjectory = trackViewInjectory;
        this.partViewInjectory = partViewInjectory;
        this.animationProcessorProvider = animationProcessorProvider;
    }

    /**
     * Loads the members view for a project, and its controller is given the whole project rather
     * than just the member list.
     */
    public ViewResource<BorderPane, ProjectMembersController> loadProject(final AudioProject audioProject) {
        final ViewResource<BorderPane, ProjectMembersController> view = loadFxmlView(PROJECT_MEMBERS);

        final ProjectMembersController controller = view.getController();
        controller.setProject(audioProject);

        return view;
    }

    /**
     * The root's id is set to the member id, so a lookup by id among sibling nodes can reach this
     * member's view.
     */
    public ViewResource<BorderPane, ProjectMemberController> loadProjectMemberView(final ProjectMember projectMember) {
        final ViewResource<BorderPane, ProjectMemberController> view = loadFxmlView(PROJECT_MEMBER);
        Parent root = view.getRoot();
        root.setId(projectMember.getId());

        final ProjectMemberController controller = view.getController();
        controller.setProjectMember(projectMember);

        return view;
    }

    /**
     * The controller gets the project before showAndWait is called, so the dialog already has it
     * when shown. The view is returned only after showAndWait returns.
     */
    public StageViewResource<BorderPane, SendProjectInviteController> loadProjectInviteView(final AudioProject audioProject) {
        final StageViewResource<BorderPane, SendProjectInviteController> view = loadFxmlModal(SEND_PROJECT_INVITE);

        final SendProjectInviteController controller = view.getController();
        controller.setAudioProject(audioProject);

        controller.showAndWait();
        return view;
    }

    /**
     * Embedded summary of a project, built from its info alone, so no loaded project is needed.
     */
    public ViewResource<BorderPane, ProjectSummaryController> loadProjectSummaryView(final ProjectInfo projectInfo) {
        final ViewResource<BorderPane, ProjectSummaryController> view = loadFxmlView(PROJECT_SUMMARY);

        final ProjectSummaryController controller = view.getController();
        controller.setProjectInfo(projectInfo);

        return view;
    }

    /**
     * Loads the take clean up view into a modal stage; the caller shows it.
     */
    public StageViewResource<BorderPane, OwnerAudioTracksCleanupController> loadProjectCleanupView(final AudioProject audioProject) {
        // Unlike the other dialogs, showAndWait is not called here; the controller already holds
        // the project when the caller shows the stage.
        final StageViewResource<BorderPane, OwnerAudioTracksCleanupController> view = loadFxmlModal(TRACKS_CLEANUP);

        final OwnerAudioTracksCleanupController controller = view.getController();
        controller.setAudioProject(audioProject);

        return view;
    }

    /**
     * The take, its track and its part are handed over together in one call, so the controller
     * receives all three at once.
     */
    public ViewResource<AnchorPane, TakeInfoController> loadTakeInfoView(final Take take, final Track<?, ?> track, final Part part) {
        final ViewResource<AnchorPane, TakeInfoController> view = loadFxmlView(TAKE_INFO);

        final TakeInfoController controller = view.getController();
        controller.setTakeInfo(take, track, part);

        return view;
    }

    /**
     * The owner's own track collection; its root gets no id, unlike the remote collection below.
     */
    public ViewResource<BorderPane, OwnerTracksController> loadView(final OwnerTracks ownerTracks) {
        final ViewResource<BorderPane, OwnerTracksController> view = loadFxmlView(OWNER_TRACKS);

        final OwnerTracksController controller = view.getController();
        controller.setOwnerTracks(ownerTracks);

        return view;
    }

    /**
     * The root's id is the owner's id rather than a track id, so this one view stands for all
     * tracks of that remote owner and is found by the owner id.
     */
    public ViewResource<BorderPane, RemoteTracksController> loadView(final RemoteTracks remoteTracks) {
        final ViewResource<BorderPane, RemoteTracksController> view = loadFxmlView(REMOTE_TRACKS);
        Parent root = view.getRoot();
        root.setId(remoteTracks.getOwnerId());

        final RemoteTracksController controller = view.getController();
        controller.setRemoteTracks(remoteTracks);

        return view;
    }

    /**
     * Each single-track loader follows the same order. The root gets the track's id and the track
     * as user data. The controller gets the track. The view resource is wrapped by the track view
     * factory. The wrapped view is then recorded and shown at its current location before it is
     * returned.
     */
    public OwnerAudioTrackView loadView(final OwnerAudioTrack track) {
        final ViewResource<Pane, OwnerAudioTrackController> viewResource = loadFxmlView(OWNER_AUDIO_TRACK);
        setEntity(viewResource.getRoot(), track);

        final OwnerAudioTrackController controller = viewResource.getController();
        controller.setOwnerAudioTrack(track);

        final OwnerAudioTrackView trackView = trackViewInjectory.createOwnerAudioTrackView(viewResource);
        addTrackView(track, trackView);

        return trackView;
    }

    /**
     * Same steps as the owner audio track, with the MIDI resource, controller and wrapper.
     */
    public OwnerMidiTrackView loadView(final OwnerMidiTrack track) {
        final ViewResource<Pane, OwnerMidiTrackController> viewResource = loadFxmlView(OWNER_MIDI_TRACK);
        setEntity(viewResource.getRoot(), track);

        final OwnerMidiTrackController controller = viewResource.getController();
        controller.setOwnerMidiTrack(track);

        final OwnerMidiTrackView trackView = trackViewInjectory.createOwnerMidiTrackView(viewResource);
        addTrackView(track, trackView);

        return trackView;
    }

    /**
     * Same steps for a remote audio track; the controller receives it through setTrack.
     */
    public RemoteAudioTrackView loadView(final RemoteAudioTrack track) {
        final ViewResource<Pane, RemoteAudioTrackController> viewResource = loadFxmlView(REMOTE_AUDIO_TRACK);
        setEntity(viewResource.getRoot(), track);

        final RemoteAudioTrackController controller = viewResource.getController();
        controller.setTrack(track);

        final RemoteAudioTrackView trackView = trackViewInjectory.createRemoteAudioTrackView(viewResource);
        addTrackView(track, trackView);

        return trackView;
    }

    /**
     * Same steps for a remote MIDI track, with its own resource and wrapper.
     */
    public RemoteMidiTrackView loadView(final RemoteMidiTrack track) {
        final ViewResource<Pane, RemoteMidiTrackController> viewResource = loadFxmlView(REMOTE_MIDI_TRACK);
        setEntity(viewResource.getRoot(), track);

        final RemoteMidiTrackController controller = viewResource.getController();
        controller.setRemoteAudioTrack(track);

        final RemoteMidiTrackView trackView = trackViewInjectory.createRemoteMidiTrackView(viewResource);
        addTrackView(track, trackView);

        return trackView;
    }

    /**
     * Embedded editor for one MIDI track part; the caller places the returned grid.
     */
    public ViewResource<GridPane, OwnerMidiTrackPartEditorController> loadMidiTrackPartEditorView(final OwnerMidiTrackPart trackPart) {
        final ViewResource<GridPane, OwnerMidiTrackPartEditorController> view = loadFxmlView(MIDI_TRACK_PART_EDITOR);

        final OwnerMidiTrackPartEditorController controller = view.getController();
        controller.setTrackPart(trackPart);

        return view;
    }

    /**
     * Accepts any track, owner or remote, and waits in showAndWait before returning.
     */
    public StageViewResource<BorderPane, EditTrackController> loadEditView(final Track<?, ?> track) {
        final StageViewResource<BorderPane, EditTrackController> view = loadFxmlModal(EDIT_TRACK);

        final EditTrackController controller = view.getController();
        controller.setTrack(track);

        controller.showAndWait();
        return view;
    }

    /**
     * The parameter type limits deletion to owner tracks, and the dialog is shown and waited on
     * before return.
     */
    public StageViewResource<BorderPane, TrackDeleteController> loadTrackDeleteView(final OwnerTrack<?, ?> track) {
        final StageViewResource<BorderPane, TrackDeleteController> view = loadFxmlModal(TRACK_DELETE);

        final TrackDeleteController controller = view.getController();
        controller.setTrack(track);

        controller.showAndWait();
        return view;
    }

    /**
     * Overloads of loadTakeCopyView are chosen by the take's static type: an owner audio take gets
     * the audio copy dialog and an owner MIDI take gets the MIDI one.
     */
    public StageViewResource<BorderPane, AudioTakeCopyController> loadTakeCopyView(final OwnerAudioTake take) {
        final StageViewResource<BorderPane, AudioTakeCopyController> view = loadFxmlModal(AUDIO_TAKE_COPY);

        final AudioTakeCopyController controller = view.getController();
        controller.setTake(take);

        controller.showAndWait();
        return view;
    }

    /**
     * MIDI variant of the copy dialog, shown and waited on before return like the audio one.
     */
    public StageViewResource<BorderPane, MidiTakeCopyController> loadTakeCopyView(final OwnerMidiTake take) {
        final StageViewResource<BorderPane, MidiTakeCopyController> view = loadFxmlModal(MIDI_TAKE_COPY);

        final MidiTakeCopyController controller = view.getController();
        controller.setTake(take);

        controller.showAndWait();
        return view;
    }

    /**
     * The comments dialog takes any take and is shown and waited on before return.
     */
    public StageViewResource<BorderPane, TakeCommentsController> loadTakeCommentsView(final Take take) {
        final StageViewResource<BorderPane, TakeCommentsController> view = loadFxmlModal(TAKE_COMMENTS);

        final TakeCommentsController controller = view.getController();
        controller.setTake(take);

        controller.showAndWait();
        return view;
    }

    /**
     * Overloads of loadProjectCommentView are chosen by comment type, so an owner comment and a
     * remote comment each get their own resource and controller.
     */
    public ViewResource<BorderPane, OwnerCommentController> loadProjectCommentView(final OwnerComment comment) {
        final ViewResource<BorderPane, OwnerCommentController> view = loadFxmlView(OWNER_COMMENT);

        final OwnerCommentController controller = view.getController();
        controller.setProjectComment(comment);

        return view;
    }

    /**
     * Remote counterpart, using the remote comment resource and controller.
     */
    public ViewResource<BorderPane, RemoteCommentController> loadProjectCommentView(final RemoteComment comment) {
        final ViewResource<BorderPane, RemoteCommentController> view = loadFxmlView(REMOTE_COMMENT);

        final RemoteCommentController controller = view.getController();
        controller.setProjectComment(comment);

        return view;
    }

    /**
     * Owner part collection; no id is set on its root.
     */
    public ViewResource<BorderPane, OwnerPartsController> loadView(final OwnerParts ownerParts) {
        final ViewResource<BorderPane, OwnerPartsController> view = loadFxmlView(OWNER_PARTS);

        final OwnerPartsController controller = view.getController();
        controller.setOwnerParts(ownerParts);

        return view;
    }

    /**
     * Remote part collection; like the owner one, its root gets no id.
     */
    public ViewResource<BorderPane, RemotePartsController> loadView(final RemoteParts remoteParts) {
        final ViewResource<BorderPane, RemotePartsController> view = loadFxmlView(REMOTE_PARTS);

        final RemotePartsController controller = view.getController();
        controller.setRemoteParts(remoteParts);

        return view;
    }

    /**
     * The root carries the part's id and the part through setEntity before the controller gets it.
     * The result is wrapped by the part view factory, but unlike track views it is neither
     * recorded in AllTrackViews nor handed to the animation processor.
     */
    public OwnerPartView loadView(final OwnerPart part) {
        final ViewResource<AnchorPane, OwnerPartController> viewResource = loadFxmlView(OWNER_PART);
        setEntity(viewResource.getRoot(), part);

        final OwnerPartController controller = viewResource.getController();
        controller.setPart(part);

        return partViewInjectory.createOwnerPartView(viewResource);
    }

    /**
     * Remote parts use a BorderPane root, while owner parts use an AnchorPane; the steps are
     * otherwise the same as for an owner part.
     */
    public RemotePartView loadView(final RemotePart part) {
        final ViewResource<BorderPane, RemotePartController> viewResource = loadFxmlView(REMOTE_PART);
        setEntity(viewResource.getRoot(), part);

        final RemotePartController controller = viewResource.getController();
        controller.setPart(part);

        return partViewInjectory.createRemotePartView(viewResource);
    }

    /**
     * Overload of loadEditView for owner parts, which opens the update dialog rather than the
     * track editor.
     */
    public StageViewResource<BorderPane, UpdatePartController> loadEditView(final OwnerPart part) {
        final StageViewResource<BorderPane, UpdatePartController> view = loadFxmlModal(UPDATE_PART);

        final UpdatePartController controller = view.getController();
        controller.setPart(part);

        controller.showAndWait();
        return view;
    }

    /**
     * Copy dialog for an owner part, shown and waited on before return.
     */
    public StageViewResource<BorderPane, PartCopyController> loadPartCopyView(final OwnerPart part) {
        final StageViewResource<BorderPane, PartCopyController> view = loadFxmlModal(PART_COPY);

        final PartCopyController controller = view.getController();
        controller.setPart(part);

        controller.showAndWait();
        return view;
    }

    /**
     * Delete dialog for an owner part, shown and waited on before return.
     */
    public StageViewResource<BorderPane, PartDeleteController> loadPartDeleteView(final OwnerPart part) {
        final StageViewResource<BorderPane, PartDeleteController> view = loadFxmlModal(PART_DELETE);

        final PartDeleteController controller = view.getController();
        controller.setPart(part);

        controller.showAndWait();
        return view;
    }

    /**
     * Overloads of loadView are chosen by arrangement type; the owner one uses the owner
     * arrangement resource.
     */
    public ViewResource<BorderPane, OwnerArrangementController> loadView(final OwnerArrangement arrangement) {
        final ViewResource<BorderPane, OwnerArrangementController> view = loadFxmlView(OWNER_ARRANGEMENT);

        final OwnerArrangementController controller = view.getController();
        controller.setArrangement(arrangement);

        return view;
    }

    /**
     * Remote counterpart, with its own resource and controller.
     */
    public ViewResource<BorderPane, RemoteArrangementController> loadView(final RemoteArrangement arrangement) {
        final ViewResource<BorderPane, RemoteArrangementController> view = loadFxmlView(REMOTE_ARRANGEMENT);

        final RemoteArrangementController controller = view.getController();
        controller.setArrangement(arrangement);

        return view;
    }

    /**
     * Steps get only their id on the root, with no user data, unlike positioned entities loaded
     * through setEntity.
     */
    public ViewResource<AnchorPane, OwnerArrangementStepController> loadView(final OwnerArrangementStep step) {
        final ViewResource<AnchorPane, OwnerArrangementStepController> view = loadFxmlView(OWNER_ARRANGEMENT_STEP);
        Parent root = view.getRoot();
        root.setId(step.getId());

        final OwnerArrangementStepController controller = view.getController();
        controller.setStep(step);

        return view;
    }

    /**
     * Same as the owner step, for a remote step.
     */
    public ViewResource<AnchorPane, RemoteArrangementStepController> loadView(final RemoteArrangementStep step) {
        final ViewResource<AnchorPane, RemoteArrangementStepController> view = loadFxmlView(REMOTE_ARRANGEMENT_STEP);
        Parent root = view.getRoot();
        root.setId(step.getId());

        final RemoteArrangementStepController controller = view.getController();
        controller.setStep(step);

        return view;
    }

    /**
     * Delete dialog for an owner arrangement, shown and waited on before return.
     */
    public StageViewResource<BorderPane, ArrangementDeleteController> loadArrangementDeleteView(final OwnerArrangement arrangement) {
        final StageViewResource<BorderPane, ArrangementDeleteController> view = loadFxmlModal(ARRANGEMENT_DELETE);

        final ArrangementDeleteController controller = view.getController();
        controller.setArrangement(arrangement);

        controller.showAndWait();
        return view;
    }

    /**
     * Archive collections receive the whole project parts or tracks, or the owner arrangements,
     * and their roots get no id.
     */
    public ViewResource<Pane, ArchivedPartsController> loadArchivedPartsView(final ProjectParts projectParts) {
        final ViewResource<Pane, ArchivedPartsController> view = loadFxmlView(ARCHIVED_PARTS);

        final ArchivedPartsController controller = view.getController();
        controller.setProjectParts(projectParts);

        return view;
    }

    /**
     * Receives the whole project tracks; the MIDI archive below is given the same object type.
     */
    public ViewResource<Pane, ArchivedAudioTracksController> loadArchivedAudioTracksView(final ProjectTracks projectTracks) {
        final ViewResource<Pane, ArchivedAudioTracksController> view = loadFxmlView(ARCHIVED_AUDIO_TRACKS);

        final ArchivedAudioTracksController controller = view.getController();
        controller.setProjectTracks(projectTracks);

        return view;
    }

    public ViewResource<Pane, ArchivedMidiTracksController> loadArchivedMidiTracksView(final ProjectTracks projectTracks) {
        final ViewResource<Pane, ArchivedMidiTracksController> view = loadFxmlView(ARCHIVED_MIDI_TRACKS);

        final ArchivedMidiTracksController controller = view.getController();
        controller.setProjectTracks(projectTracks);

        return view;
    }

    /**
     * Overload of loadArchivedArrangementView that takes the whole collection; the
     * single-arrangement version is further below.
     */
    public ViewResource<Pane, ArchivedArrangementsController> loadArchivedArrangementView(final OwnerArrangements arrangements) {
        final ViewResource<Pane, ArchivedArrangementsController> view = loadFxmlView(ARCHIVED_ARRANGEMENTS);

        final ArchivedArrangementsController controller = view.getController();
        controller.setOwnerArrangements(arrangements);

        return view;
    }

    /**
     * Archived single items set only the root id, with no user data, and pass the item to the
     * controller's setComponent.
     */
    public ViewResource<Pane, ArchivedPartController> loadArchivedPartView(final Part part) {
        final ViewResource<Pane, ArchivedPartController> view = loadFxmlView(ARCHIVED_PART);
        Parent root = view.getRoot();
        root.setId(part.getId());

        final ArchivedPartController controller = view.getController();
        controller.setComponent(part);

        return view;
    }

    /**
     * Same pattern for an owner audio track in the archive; it is not recorded in AllTrackViews,
     * unlike a live track view.
     */
    public ViewResource<Pane, ArchivedAudioTrackController> loadArchivedAudioTrackView(final OwnerAudioTrack track) {
        final ViewResource<Pane, ArchivedAudioTrackController> view = loadFxmlView(ARCHIVED_AUDIO_TRACK);
        Parent root = view.getRoot();
        root.setId(track.getId());

        final ArchivedAudioTrackController controller = view.getController();
        controller.setComponent(track);

        return view;
    }

    /**
     * Same pattern for an owner MIDI track in the archive; it is not recorded in AllTrackViews
     * either.
     */
    public ViewResource<Pane, ArchivedMidiTrackController> loadArchivedMidiTrackView(final OwnerMidiTrack track) {
        final ViewResource<Pane, ArchivedMidiTrackController> view = loadFxmlView(ARCHIVED_MIDI_TRACK);
        Parent root = view.getRoot();
        root.setId(track.getId());

        final ArchivedMidiTrackController controller = view.getController();
        controller.setComponent(track);

        return view;
    }

    /**
     * Same pattern for a single archived arrangement.
     */
    public ViewResource<Pane, ArchivedArrangementController> loadArchivedArrangementView(final OwnerArrangement arrangement) {
        final ViewResource<Pane, ArchivedArrangementController> view = loadFxmlView(ARCHIVED_ARRANGEMENT);
        Parent root = view.getRoot();
        root.setId(arrangement.getId());

        final ArchivedArrangementController controller = view.getController();
        controller.setComponent(arrangement);

        return view;
    }

    /**
     * Marks the root of a positioned entity view so that it can be found by id and ordered by position.
     */
    private static void setEntity(final Parent root, final PositionedEntity entity) {
        root.setId(entity.getId());
        // Any user data already on the root is replaced by the entity.
        root.setUserData(entity);
    }

    /**
     * Called only after the controller holds the track, and the view is recorded under the track's
     * id.
     */
    private void addTrackView(final Track<?, ?> track, final TrackView<?, ?, ?> trackView) {
        allTrackViews.addTrackView(track.getId(), trackView);
        // get() runs on every track load, so the animation processor is looked up at that moment
        // and then shows the track's current locations.
        animationProcessorProvider.get().showCurrentTrackLocations(track);
    }
}
