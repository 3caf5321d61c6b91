/*
 * Base for displays that show one take layer at a time in an animation pane and recolour it as
 * playback moves. Subclasses size and style the layer in initializeLayer, which runs again
 * whenever the pane's padded preferred size or a bound CSS colour changes. displayPosition first
 * draws everything available in the running or stopped scheme, then draws up to the end position
 * in the played scheme. The layer's counters are reset on a backward jump, on stop display and on
 * clear.
 */
package com.obletor.app.ui.view.common;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.util.InsetsProperty;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.util.OptionalAtomicReference;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.css.StyleableObjectProperty;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public abstract class TakeDisplay<LayerT extends TakeViewLayer<ColorSchemeT>, ColorSchemeT> {

    protected final DoubleProperty prefWidth = new SimpleDoubleProperty();
    protected final DoubleProperty prefHeight = new SimpleDoubleProperty();

    private final Pane animationPane;
    private final RunState runState;
    private final JavaFxRunner javaFxRunner;

    private final ColorSchemeT stoppedColorScheme;
    private final ColorSchemeT playedColorScheme;
    private final ColorSchemeT playingColorScheme;

    protected OptionalAtomicReference<LayerT> currentViewLayer = OptionalAtomicReference.empty();
    /**
     * This holds the start of the last displayed window; displayPosition compares the next start
     * against it to detect a backward jump.
     */
    protected int lastDisplayedStart = 0;

    public TakeDisplay(Pane animationPane, RunState runState, JavaFxRunner javaFxRunner,
                       ColorSchemeT stoppedColorScheme, ColorSchemeT playedColorScheme,
                       ColorSchemeT playingColorScheme) {
        this.animationPane = animationPane;
        this.runState = runState;
        this.javaFxRunner = javaFxRunner;
        this.stoppedColorScheme = stoppedColorScheme;
        this.playedColorScheme = playedColorScheme;
        this.playingColorScheme = playingColorScheme;
        InsetsProperty paddingInsets = new InsetsProperty(animationPane.paddingProperty());
        prefWidth.bind(Bindings.subtract(
                animationPane.prefWidthProperty(),
                Bindings.add(paddingInsets.leftProperty(), paddingInsets.rightProperty())));
        prefHeight.bind(Bindings.subtract(
                animationPane.prefHeightProperty(),
                Bindings.add(paddingInsets.topProperty(), paddingInsets.bottomProperty())));
        prefWidth.addListener((ob, ov, nv) -> initializeLayer());
        prefHeight.addListener((ob, ov, nv) -> initializeLayer());
    }

    public void setViewLayer(LayerT viewLayer) {
        LayerT layer = currentViewLayer.getValue().orElse(null);
        // The check compares by identity, so an already-current layer is left alone; otherwise the
        // swap runs on the JavaFX thread because it changes the pane's children.
        if (layer != viewLayer) {
            javaFxRunner.runOnJfxThread(() -> makeWaveLayerCurrent(viewLayer));
        }
    }

    public void clearDisplay() {
        // The old layer's counters are zeroed before it is detached, and the reference is replaced
        // with a new empty one.
        currentViewLayer.ifPresent(TakeViewLayer::clearDisplayCount);
        lastDisplayedStart = 0;
        animationPane.getChildren().clear();
        currentViewLayer = OptionalAtomicReference.empty();
    }

    public void displayStoppedValues() {
        currentViewLayer.ifPresent(layer -> {
            // The counters are cleared both before and after the full redraw, so the next
            // displayPosition also begins from zero counts.
            layer.clearDisplayCount();
            layer.displayAllAvailable(getStaticScheme());
            layer.clearDisplayCount();
            lastDisplayedStart = 0;
        });
    }

    public void displayPosition(int startPosition, int endPosition) {
        currentViewLayer.ifPresent(layer -> {
            // If the previous start was 960 and playback loops back to start 0, the counters are
            // reset before drawing.
            if (startPosition < lastDisplayedStart) {
                layer.clearDisplayCount();
            }
            layer.displayAllAvailable(getStaticScheme());
            // The order matters: the static scheme is drawn first and the played scheme is layered
            // on top up to endPosition.
            layer.displayUpToPosition(endPosition, playedColorScheme);
            lastDisplayedStart = startPosition;
        });
    }

    protected void makeWaveLayerCurrent(LayerT viewLayer) {
        currentViewLayer.set(viewLayer);
        initializeLayer(viewLayer);
        animationPane.getChildren().clear();
        animationPane.getChildren().add(viewLayer.getRoot());
    }

    protected void setupStyleableProperty(ObjectProperty<Color> colorProperty,
                                          StyleableObjectProperty<Color> styleableProperty) {
        colorProperty.bind(styleableProperty);
        // A colour change from CSS re-initializes the current layer so the new colour takes
        // effect.
        colorProperty.addListener((ob, ov, nv) -> initializeLayer());
    }

    protected void initializeLayer() {
        currentViewLayer.ifPresent(this::initializeLayer);
    }

    protected abstract void initializeLayer(LayerT viewLayer);

    protected ColorSchemeT getStaticScheme() {
        // The playing scheme is used while the sequencer runs and the stopped scheme otherwise.
        return runState.isRunning() ? playingColorScheme : stoppedColorScheme;
    }
}
