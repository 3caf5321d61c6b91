package com.obletor.app.ui.controller.overview;

import com.obletor.app.model.part.Part;

import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

/**
 * The part header. Controller for the part header, displaying a
 * {@link com.obletor.app.model.part.Part} within the overview view.
 */
public class OverviewPartHeaderController {
	@FXML private Pane partHeader;
	@FXML private Label partName;

	/**
	 * Sets the part for the controller.
	 *
	 * @param part the part
	 */
	public void setPart(Part part) {
		// The binding keeps the label in step when the part is renamed.
		partName.textProperty().bind(part.nameProperty());
	}

	/**
	 * Gets the prefWidth property.
	 *
	 * @return the prefWidth property.
	 */
	public DoubleProperty prefWidthProperty() {
		// Returns the pane's own property, so binding it sizes the header directly. Valid only
		// after the view is loaded.
		return partHeader.prefWidthProperty();
	}
}
