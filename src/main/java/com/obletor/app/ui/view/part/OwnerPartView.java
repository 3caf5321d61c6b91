/*
 * Owner part view that narrows the view resource to an AnchorPane root with an OwnerPartController
 * and hands it to PartView.
 */
package com.obletor.app.ui.view.part;

import com.obletor.app.ui.controller.parts.OwnerPartController;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.layout.AnchorPane;

public class OwnerPartView extends PartView {

	public OwnerPartView(ViewResource<AnchorPane, OwnerPartController> viewResource) {
		super(viewResource);
	}
}
