/*
 * An abstract base that copies the root and controller out of a view resource once, at
 * construction.
 */
package com.obletor.app.ui.view.loader;

import javafx.scene.Parent;

public abstract class EntityView {

    private final Parent root;
    private final Object controller;

    public EntityView(ViewResource<? extends Parent, ?> viewResource) {
        this.root = viewResource.getRoot();
        this.controller = viewResource.getController();
    }

    public Parent getRoot() {
        return root;
    }

    /**
     * Unchecked cast: a wrong type argument fails only where the result is used.
     */
    public <C> C getController() {
        return (C)controller;
    }
}
