/*
 * Remote part view that narrows the view resource to a BorderPane root with a RemotePartController
 * and hands it to PartView.
 */
package com.obletor.app.ui.view.part;

import com.obletor.app.ui.controller.parts.RemotePartController;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.BorderPane;

public class RemotePartView extends PartView {

	public RemotePartView(ViewResource<BorderPane, RemotePartController> viewResource) {
		super(viewResource);
	}
}
