/*
 * Backs a confirmation window for deleting an owner track. setTrack fills the message with the
 * track name and the total number of takes across all its parts. Confirming only marks the track
 * archived and closes the window, which matches the message's note that the track can be restored.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.model.track.owner.OwnerTrack;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

public class TrackDeleteController extends StageController {
	@FXML
	private Text message;

	@FXML
	private Button delete;
	@FXML
	private Button cancel;

	private OwnerTrack<?, ?> track;

	@Inject
	public TrackDeleteController(StageControl stageControl) {
		super(stageControl);
	}

	public void setTrack(OwnerTrack<?, ?> track) {
		this.track = track;
		// Sums the take counts over all parts; parts with 3, 0 and 2 takes give 5.
		long takeCount = track.getTrackParts().stream().mapToLong(trackPart -> trackPart.getTakes().size())
				.sum();

		String trackName = track.getName();
		// @formatter:off
		String userMessage = String.format("Delete '%s'%n"
						+ "• This action will delete all Takes across all Parts for '%s' for all Project Members:%n"
						+ "• %s contains %d Takes that will be deleted.%n"
						+ "• This Track can be restored later using Tools -> Project Tools -> Restore Deleted Items",
				trackName, trackName, trackName, takeCount);
		// @formatter:on
		message.setText(userMessage);
	}

	// Events
	@FXML
	public void deleteTrack() {
		track.setArchived(true);
		closeWindow();
	}

	@FXML
	public void cancelDelete() {
		closeWindow();
	}
}
