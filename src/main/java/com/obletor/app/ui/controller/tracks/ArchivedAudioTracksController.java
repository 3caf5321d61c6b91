/*
 * Lists the project's archived audio tracks, building one view per track through
 * ProjectViewLoader. setProjectTracks adds the tracks already archived and registers a map
 * listener so later changes go through the inherited handleComponentChange. cleanup removes that
 * listener and must only follow setProjectTracks, since it needs ownerTracks.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.ui.controller.archives.ArchivedEntitiesController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import java.util.List;

import javafx.collections.MapChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class ArchivedAudioTracksController extends ArchivedEntitiesController<OwnerAudioTrack> {

    private final ProjectViewLoader viewLoader;
    /**
     * One stored listener instance, so cleanup removes the same object that was registered.
     */
    private final MapChangeListener<String, OwnerAudioTrack> trackChangeListener = change -> handleComponentChange(change);
    private OwnerTracks ownerTracks;

    @Inject
    public ArchivedAudioTracksController(Injector injector) {
        this.viewLoader = injector.getInstance(ProjectViewLoader.class);
    }

    public void setProjectTracks(ProjectTracks projectTracks) {
        this.ownerTracks = projectTracks.getOwnerTracks();
        ownerTracks.addAudioTracksViewListener(trackChangeListener);

        for (OwnerAudioTrack ownerAudioTrack : ownerTracks.getAudioTracks()) {
            if (ownerAudioTrack.isArchived()) {
                addArchivedEntity(ownerAudioTrack);
            }
            // Called for every track, not only the archived ones.
            setupArchiveHandler(ownerAudioTrack);
        }
        setupEmptyViewHandling();
    }

    public void cleanup() {
        ownerTracks.removeAudioTracksListener(trackChangeListener);
    }

    @Override
    protected List<? extends OwnerAudioTrack> getEntityList() {
        return ownerTracks.getAudioTracks();
    }

    @Override
    protected Node loadArchivedComponentView(OwnerAudioTrack ownerAudioTrack) {
        ViewResource<Pane, ArchivedAudioTrackController> archivedView = viewLoader.loadArchivedAudioTrackView(ownerAudioTrack);
        return archivedView.getRoot();
    }
}
