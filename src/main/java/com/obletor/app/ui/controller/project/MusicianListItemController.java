/*
 * Controller for one musician list row; setMusician writes the musician's name into the
 * profileName label.
 */
package com.obletor.app.ui.controller.project;

import com.obletor.app.musician.Musician;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * The musician list item controller.
 */
public class MusicianListItemController {

	@FXML
	private HBox musicianItem;
	@FXML
	private Label profileName;

	public void setMusician(Musician musician) {
		this.profileName.setText(musician.getName());
	}

}
