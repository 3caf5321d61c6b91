/*
 * Controller for one archived audio track whose delete action removes that track from the current
 * project's owner tracks. The track is found by the id of the inherited component field, so that
 * field must be set before delete runs.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.ui.controller.archives.ArchivedComponentController;

import javafx.fxml.FXML;

public class ArchivedAudioTrackController extends ArchivedComponentController {

    private final CurrentProject currentProject;

    @Inject
    public ArchivedAudioTrackController(CurrentProject currentProject) {
        this.currentProject = currentProject;
    }

    @FXML
    public void delete() {
        OwnerTracks ownerTracks = currentProject.getCurrentProject().getProjectTracks().getOwnerTracks();
        OwnerAudioTrack ownerAudioTrack = ownerTracks.getAudioTrack(component.getId());
        ownerTracks.deleteAudioTrack(ownerAudioTrack);
    }
}
