/*
 * Factory contract for wrapping a canvas graphics context in an adaptor.
 */
package com.obletor.app.ui.view.wave;

import javafx.scene.canvas.GraphicsContext;

public interface GraphicsAdaptorInjectory {
    GraphicsAdaptor createGraphicsAdaptor(GraphicsContext graphicsContext2D);
}
