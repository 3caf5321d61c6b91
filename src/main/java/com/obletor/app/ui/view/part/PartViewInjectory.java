/*
 * Factory for the two part views, bound as a Guice singleton. Each method wraps the given view
 * resource in a new view, so every call returns a fresh instance and the factory holds no state of
 * its own.
 */
package com.obletor.app.ui.view.part;

import com.google.inject.Singleton;
import com.obletor.app.ui.controller.parts.OwnerPartController;
import com.obletor.app.ui.controller.parts.RemotePartController;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

@Singleton
public class PartViewInjectory {

	public OwnerPartView createOwnerPartView(ViewResource<AnchorPane, OwnerPartController> viewResource) {
		return new OwnerPartView(viewResource);
	}

	public RemotePartView createRemotePartView(ViewResource<BorderPane, RemotePartController> viewResource) {
		return new RemotePartView(viewResource);
	}
}
