/*
 * Abstract base for a track part view; the constructor ignores its view resource, and subclasses
 * supply the controller.
 */
package com.obletor.app.ui.view.track;

import com.obletor.app.ui.controller.tracks.TrackPartController;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.Pane;

public abstract class TrackPartView {
	
	public TrackPartView(
			ViewResource<? extends Pane,
					? extends TrackPartController> trackPartViewResource) {
	}
	
	protected abstract TrackPartController getController();
}
