/*
 * Controller for one archived MIDI track whose delete action removes that track from the current
 * project's owner tracks. The track is found by the id of the inherited component field, so that
 * field must be set before delete runs.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.ui.controller.archives.ArchivedComponentController;

import javafx.fxml.FXML;

public class ArchivedMidiTrackController extends ArchivedComponentController {

    private final CurrentProject currentProject;

    @Inject
    public ArchivedMidiTrackController(CurrentProject currentProject) {
        this.currentProject = currentProject;
    }

    @FXML
    public void delete() {
        OwnerTracks ownerTracks = currentProject.getCurrentProject().getProjectTracks().getOwnerTracks();
        OwnerMidiTrack ownerMidiTrack = ownerTracks.getMidiTrack(component.getId());
        ownerTracks.deleteMidiTrack(ownerMidiTrack);
    }
}
