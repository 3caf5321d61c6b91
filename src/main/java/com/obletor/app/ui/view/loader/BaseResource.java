/*
 * Pairs a JavaFX root node with its controller. Both are fixed at construction so a loader can
 * return them together.
 */
package com.obletor.app.ui.view.loader;

import javafx.scene.Node;

public class BaseResource<N extends Node, C> {
    protected final N root;
    protected final C controller;

    public BaseResource(N root, C controller) {
        this.root = root;
        this.controller = controller;
    }

    public C getController() {
        return controller;
    }

    public N getRoot() {
        return root;
    }

}
