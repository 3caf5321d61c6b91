/*
 * Common waveform display that takes its colour schemes and bar width from the animation pane. The
 * stopped, played and playing schemes are each linked to a pair of styleable pane properties. The
 * bar width is bound to the pane, so a width change rebuilds the layer. getStaticScheme chooses
 * which scheme paints the resting view.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.common.TakeDisplay;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public abstract class AudioDisplay extends TakeDisplay<AudioLayer, AudioColorScheme> implements AudioTakeDisplayInterface {
    protected final AudioColorScheme stoppedColorScheme;
    protected final AudioColorScheme playedColorScheme;
    protected final AudioColorScheme playingColorScheme;
    protected final DoubleProperty audioBlockWidth;

    public AudioDisplay(AudioAnimationPane audioAnimationPane, RunState runState, JavaFxRunner javaFxRunner,
                        AudioColorScheme stoppedColorScheme, AudioColorScheme playingColorScheme, AudioColorScheme playedColorScheme) {
        // The super call receives played before playing, the reverse of this constructor's
        // parameter order.
        super(audioAnimationPane, runState, javaFxRunner, stoppedColorScheme, playedColorScheme, playingColorScheme);
        this.audioBlockWidth = new SimpleDoubleProperty();

        this.stoppedColorScheme = stoppedColorScheme;
        this.playedColorScheme = playedColorScheme;
        this.playingColorScheme = playingColorScheme;

        setupStyleableProperty(this.stoppedColorScheme.normalColor(), audioAnimationPane.stoppedAudioNormalProperty());
        setupStyleableProperty(this.stoppedColorScheme.hotColor(), audioAnimationPane.stoppedAudioHotProperty());
        setupStyleableProperty(this.playedColorScheme.normalColor(), audioAnimationPane.playedAudioNormalProperty());
        setupStyleableProperty(this.playedColorScheme.hotColor(), audioAnimationPane.playedAudioHotProperty());
        setupStyleableProperty(this.playingColorScheme.normalColor(), audioAnimationPane.playingAudioNormalProperty());
        setupStyleableProperty(this.playingColorScheme.hotColor(), audioAnimationPane.playingAudioHotProperty());

        audioBlockWidth.bind(audioAnimationPane.audioBlockWidthProperty());
        // Added after the bind, so it fires only on later width changes, each of which rebuilds
        // the layer.
        audioBlockWidth.addListener((ob, ov, nv) -> this.initializeLayer());
    }

    @Override
    protected void initializeLayer(AudioLayer waveLayer) {
        // Order matters: the resize builds the bar array and derives bars already available, then
        // the display count is reset so displayAllAvailable recolours every available bar from
        // window zero.
        waveLayer.resizeLayer(audioBlockWidth.get(), prefWidth.get(), prefHeight.get());
        waveLayer.clearDisplayCount();
        waveLayer.displayAllAvailable(getStaticScheme());
    }
}
