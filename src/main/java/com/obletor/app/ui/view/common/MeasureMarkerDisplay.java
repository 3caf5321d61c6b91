/*
 * Shows one MarkerLayer at a time inside a MeasureMarkerPane and sizes it to the pane's preferred
 * size minus padding. showMarkers builds a layer from the part's target timing and swaps it in on
 * the JavaFX thread. After that, any change to the pane's preferred size or padding runs
 * resizeLayer again on the current layer.
 */
package com.obletor.app.ui.view.common;

import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.util.InsetsProperty;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.util.OptionalAtomicReference;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class MeasureMarkerDisplay {
    private final DoubleProperty prefWidth = new SimpleDoubleProperty();
    private final DoubleProperty prefHeight = new SimpleDoubleProperty();

    private final MeasureMarkerPane measureMakerPane;
    private final MarkerLayerInjectory markerLayerInjectory;
    private final JavaFxRunner javaFxRunner;

    protected OptionalAtomicReference<MarkerLayer> currentViewLayer =
            OptionalAtomicReference.empty();

    public MeasureMarkerDisplay(MeasureMarkerPane measureMakerPane,
                                MarkerLayerInjectory markerLayerInjectory,
                                JavaFxRunner javaFxRunner) {
        this.measureMakerPane = measureMakerPane;
        this.markerLayerInjectory = markerLayerInjectory;
        this.javaFxRunner = javaFxRunner;
        InsetsProperty paddingInsets = new InsetsProperty(measureMakerPane.paddingProperty());
        // The available width is the pane's preferred width minus left and right padding, so 800
        // with 10 on each side gives 780.
        prefWidth.bind(Bindings.subtract(
                measureMakerPane.prefWidthProperty(),
                Bindings.add(paddingInsets.leftProperty(), paddingInsets.rightProperty())));
        prefHeight.bind(Bindings.subtract(
                measureMakerPane.prefHeightProperty(),
                Bindings.add(paddingInsets.topProperty(), paddingInsets.bottomProperty())));
        // These listeners do nothing until a layer is current, because initializeLayer only acts
        // on a present reference.
        prefWidth.addListener((ob, ov, nv) -> initializeLayer());
        prefHeight.addListener((ob, ov, nv) -> initializeLayer());
    }

    public void setViewLayer(MarkerLayer markerLayer) {
        MarkerLayer currentLayer = currentViewLayer.getValue().orElse(null);
        // The check compares by identity, so passing the layer that is already shown does nothing.
        // showMarkers always creates a new layer, though, so each of its calls replaces the view.
        if (currentLayer != markerLayer) {
            // The swap is queued on the JavaFX thread because it changes the children of a
            // scene-graph node.
            javaFxRunner.runOnJfxThread(() -> makeLayerCurrent(markerLayer));
        }
    }

    private void initializeLayer() {
        currentViewLayer.ifPresent(this::initializeLayer);
    }

    private void initializeLayer(MarkerLayer markerLayer) {
        markerLayer.resizeLayer(
                prefWidth.get(), prefHeight.get());
    }

    private void makeLayerCurrent(MarkerLayer markerLayer) {
        // The reference is set before sizing and attaching, so any size listener that fires from
        // now on resizes this layer and not the old one.
        currentViewLayer.set(markerLayer);
        initializeLayer(markerLayer);
        measureMakerPane.getChildren().clear();
        measureMakerPane.getChildren().add(markerLayer.getRoot());
    }

    public void showMarkers(PartLocation partLocation) {
        SequencedPart part = partLocation.getPart();
        MarkerLayer markerLayer =
                markerLayerInjectory.createMarkerLayer(part.targetTimingProperty());
        setViewLayer(markerLayer);
    }
}
