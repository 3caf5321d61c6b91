/*
 * Lists the project's archived MIDI tracks, building one view per track through ProjectViewLoader.
 * setProjectTracks adds the tracks already archived and registers a map listener so later changes
 * go through the inherited handleComponentChange. cleanup removes that listener and must only
 * follow setProjectTracks, since it needs ownerTracks.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.model.project.ProjectTracks;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.ui.controller.archives.ArchivedEntitiesController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import java.util.List;

import javafx.collections.MapChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class ArchivedMidiTracksController extends ArchivedEntitiesController<OwnerMidiTrack> {

    private final ProjectViewLoader viewLoader;
    /**
     * One stored listener instance, so cleanup removes the same object that was registered.
     */
    private final MapChangeListener<String, OwnerMidiTrack> trackChangeListener = change -> handleComponentChange(change);
    private OwnerTracks ownerTracks;

    @Inject
    public ArchivedMidiTracksController(Injector injector) {
        this.viewLoader = injector.getInstance(ProjectViewLoader.class);
    }

    public void setProjectTracks(ProjectTracks projectTracks) {
        this.ownerTracks = projectTracks.getOwnerTracks();
        ownerTracks.addMidiTracksProjectListener(trackChangeListener);

        for (OwnerMidiTrack ownerMidiTrack : ownerTracks.getMidiTracks()) {
            if (ownerMidiTrack.isArchived()) {
                addArchivedEntity(ownerMidiTrack);
            }
            // Called for every track, not only the archived ones.
            setupArchiveHandler(ownerMidiTrack);
        }
        setupEmptyViewHandling();
    }


    public void cleanup() {
        ownerTracks.removeMidiTracksListener(trackChangeListener);
    }

    @Override
    protected List<? extends OwnerMidiTrack> getEntityList() {
        return ownerTracks.getMidiTracks();
    }

    @Override
    protected Node loadArchivedComponentView(OwnerMidiTrack ownerMidiTrack) {
        ViewResource<Pane, ArchivedMidiTrackController> archivedView = viewLoader.loadArchivedMidiTrackView(ownerMidiTrack);
        return archivedView.getRoot();
    }
}
