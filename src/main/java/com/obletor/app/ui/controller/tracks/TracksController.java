package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.remote.RemoteTracks;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.core.dto.project.MemberStatus;

import javafx.collections.MapChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * Controller class for the Tracks view.
 */
@Singleton
public class TracksController
{

    /**
     * The view loader for loading the Owner/Remote track views.
     */
    private final ProjectViewLoader viewLoader;

    /**
     * The project control manages the current audio project selection.
     */
    private final ProjectControl projectControl;

    /**
     * A listener to handle track changes (i.e. remote tracks added or removed).
     */
    private final MapChangeListener<String, RemoteTracks> trackChangeListener = change -> handleTrackChange(change);

    /**
     * The Owner/Remote track view.
     */
    @FXML
    private VBox tracks;

    /**
     * The current audio project.
     */
    private AudioProject project;

    /**
     * Constructor.
     *
     * @param injector the Guice dependency injector
     */
    @Inject
    public TracksController(Injector injector)
    {
        viewLoader = injector.getInstance(ProjectViewLoader.class);
        projectControl = injector.getInstance(ProjectControl.class);
    }

    /**
     * Initialize this controller.
     */
    public void initialize()
    {
        // Runs on every project switch. The old project's views are cleared before the new
        // project's views are loaded, so the box never mixes views from two projects.
        projectControl.addProjectChangeListener((oldProject, newProject) -> {
            oldProject.ifPresent(project -> clearAudioProject(project));
            newProject.ifPresent(project -> setAudioProject(project));
        });
    }

    /**
     * Clear the Owner/Remote tracks views for the specified audio project.
     *
     * @param project an audio project
     */
    private void clearAudioProject(AudioProject project)
    {
        // Removes the owner view and every remote view together.
        tracks.getChildren().clear();
        this.project = null;
    }

    /**
     * Set the Owner/Remote tracks views for the specified audio project.
     *
     * @param project an audio project
     */
    private void setAudioProject(AudioProject project)
    {
        // Must be assigned before the loop below, because addRemoteTracksView reads this field to
        // find the member's tracks.
        this.project = project;

        ViewResource<BorderPane, OwnerTracksController> ownerTracksView =
                viewLoader.loadView(project.getOwnerTracks());
        // Index 0 keeps the owner view above every remote view, since remote views are appended
        // after it.
        tracks.getChildren().add(0, ownerTracksView.getRoot());

        ProjectMembers members = project.getProjectMembers();
        for (ProjectMember member : members.getMembers())
        {
            // Only accepted members get a view here; members with any other status are left out of
            // the initial list.
            if (member.getStatus() == MemberStatus.ACCEPTED)
            {
                addRemoteTracksView(member.getId());
            }
        }

        // Registered after the initial views are built, so only later additions and removals
        // arrive through the listener, and existing members are not added twice.
        project.getProjectTracks().addRemoteTracksViewListener(trackChangeListener);
    }

    /**
     * Handle remote track changes (i.e. tracks added or removed).
     *
     * @param change describes the changes made to the remote tracks.
     */
    private void handleTrackChange(MapChangeListener.Change<? extends String, ? extends RemoteTracks> change)
    {
        // A replaced map entry reports both a removal and an addition. Handling the removal first
        // drops the old view before the new one is appended at the end.
        if (change.wasRemoved())
        {
            RemoteTracks removedMember = change.getValueRemoved();
            removeRemoteTracksView(removedMember.getOwnerId());
        }

        if (change.wasAdded())
        {
            RemoteTracks addedMember = change.getValueAdded();
            addRemoteTracksView(addedMember.getOwnerId());
        }
    }

    /**
     * Add a remote track view for the specified member.
     *
     * @param memberId the id of the member
     */
    private void addRemoteTracksView(String memberId)
    {
        ViewResource<BorderPane, RemoteTracksController> remoteTracksView =
                viewLoader.loadView(project.getRemoteTracks(memberId));

        tracks.getChildren().add(remoteTracksView.getRoot());
    }

    /**
     * Remove a remote track view for the specified member.
     *
     * @param memberId the id of the member
     */
    private void removeRemoteTracksView(String memberId)
    {
        // The view is found by its node id, so only a node whose id equals the member id is
        // removed. With no match, lookup returns null and the list is left unchanged.
        Node node = tracks.lookup("#" + memberId);
        tracks.getChildren().remove(node);
    }
}
