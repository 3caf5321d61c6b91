/*
 * Pairs a loaded node of any Node type with its controller, without stage handling.
 */
package com.obletor.app.ui.view.loader;

import javafx.scene.Node;

public class ViewResource<N extends Node, C> extends BaseResource<N, C> {
    public ViewResource(N root, C controller) {
        super(root, controller);
    }
}
