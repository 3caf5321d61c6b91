/*
 * Shows a track's name in its header label and keeps it bound, so renames appear without a reload.
 */
package com.obletor.app.ui.controller.overview;

import com.obletor.app.model.track.common.Track;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OverviewTrackHeaderController {
    @FXML
    private Label trackName;

    public void setTrack(Track<?, ?> track) {
        trackName.textProperty().bind(track.nameProperty());
    }
}
