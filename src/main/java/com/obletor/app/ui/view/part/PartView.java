/*
 * Abstract base for part views that accepts any Parent root paired with any AbstractPartController
 * subtype and leaves all setup to EntityView.
 */
package com.obletor.app.ui.view.part;

import com.obletor.app.ui.controller.parts.AbstractPartController;
import com.obletor.app.ui.view.loader.EntityView;
import com.obletor.app.ui.view.loader.ViewResource;

import javafx.scene.Parent;

public abstract class PartView extends EntityView {

	public PartView(ViewResource<? extends Parent, ? extends AbstractPartController<?>> viewResource) {
		super(viewResource);
	}
}
