/*
 * A StackPane that exposes six colours and one block width as styleable properties, so a
 * stylesheet can set them with -obletor- properties. Each property is a
 * SimpleStyleableObjectProperty tied to a static CssMetaData. A factory builds that metadata from
 * a CSS name, a getter that finds the instance's property, and a converter. The static block
 * appends these seven entries to StackPane's own metadata, and getCssMetaData returns the combined
 * list so the CSS engine can look them up. The pane draws nothing itself; the getters expose the
 * resolved values.
 */
package com.obletor.app.ui.custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.converter.ColorConverter;
import javafx.css.converter.SizeConverter;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class AudioAnimationPane extends StackPane {
    /* ******************************************* */
    /* To make the CSS, be able to transfer values */
    /* ******************************************* */
    private static final List<CssMetaData<? extends Styleable, ?>> CLASS_CSS_META_DATA;
    private static final CssMetaData<AudioAnimationPane, Color> STOPPED_AUDIO_NORMAL =
            createColorCssMetaData("-obletor-stopped-audio-normal", AudioAnimationPane::stoppedAudioNormalProperty);
    private static final CssMetaData<AudioAnimationPane, Color> STOPPED_AUDIO_HOT =
            createColorCssMetaData("-obletor-stopped-audio-hot", AudioAnimationPane::stoppedAudioHotProperty);
    private static final CssMetaData<AudioAnimationPane, Color> PLAYED_AUDIO_NORMAL =
            createColorCssMetaData("-obletor-played-audio-normal", AudioAnimationPane::playedAudioNormalProperty);
    private static final CssMetaData<AudioAnimationPane, Color> PLAYED_AUDIO_HOT =
            createColorCssMetaData("-obletor-played-audio-hot", AudioAnimationPane::playedAudioHotProperty);
    private static final CssMetaData<AudioAnimationPane, Color> PLAYING_AUDIO_NORMAL =
            createColorCssMetaData("-obletor-playing-audio-normal", AudioAnimationPane::playingAudioNormalProperty);
    private static final CssMetaData<AudioAnimationPane, Color> PLAYING_AUDIO_HOT =
            createColorCssMetaData("-obletor-playing-audio-hot", AudioAnimationPane::playingAudioHotProperty);
    private static final CssMetaData<AudioAnimationPane, Number> AUDIO_BLOCK_WIDTH =
            createSizeCssMetaData("-obletor-audio-block-width", AudioAnimationPane::audioBlockWidthProperty);

    static {
        // Static initializers run in text order, so this block runs after the seven metadata
        // constants above it exist; moving it above them would put null entries in the list.
        final List<CssMetaData<? extends Styleable, ?>> parent = StackPane.getClassCssMetaData();
        final List<CssMetaData<? extends Styleable, ?>> extended = Arrays.asList(STOPPED_AUDIO_NORMAL,
                STOPPED_AUDIO_HOT,
                PLAYED_AUDIO_NORMAL,
                PLAYING_AUDIO_NORMAL,
                PLAYED_AUDIO_HOT,
                PLAYING_AUDIO_HOT,
                AUDIO_BLOCK_WIDTH);
        // The list is sized up front for the parent entries plus the seven added here.
        final List<CssMetaData<? extends Styleable, ?>> all = new ArrayList<>(parent.size() + extended.size());
        all.addAll(parent);
        all.addAll(extended);
        // The list is wrapped as unmodifiable, so no caller can change the shared static list seen
        // by every pane.
        CLASS_CSS_META_DATA = Collections.unmodifiableList(all);
    }

    // %% To make the CSS, be able to transfer values
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        // This returns the same list as the instance method, for code that needs the metadata
        // without an instance.
        return CLASS_CSS_META_DATA;
    }

    // %% To make the CSS, be able to transfer values
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        // A subclass inherits this exact list unless it overrides the method to add its own
        // entries.
        return CLASS_CSS_META_DATA;
    }

    public AudioAnimationPane() {
        super();
    }

    public AudioAnimationPane(Node... children) {
        super(children);
    }

    /**
     * These defaults hold until a stylesheet sets the matching -obletor- property; this one starts
     * LIGHTGREY.
     */
    private final StyleableObjectProperty<Color> stoppedAudioNormal =
            new SimpleStyleableObjectProperty<>(STOPPED_AUDIO_NORMAL, Color.LIGHTGREY);
    private final StyleableObjectProperty<Color> stoppedAudioHot =
            new SimpleStyleableObjectProperty<>(STOPPED_AUDIO_HOT, Color.DARKRED);

    private final StyleableObjectProperty<Color> playedAudioNormal =
            new SimpleStyleableObjectProperty<>(PLAYED_AUDIO_NORMAL, Color.WHITE);
    private final StyleableObjectProperty<Color> playedAudioHot =
            new SimpleStyleableObjectProperty<>(PLAYED_AUDIO_HOT, Color.RED);

    /**
     * Both playing colours default to BLUE, so normal and hot look the same until CSS separates
     * them.
     */
    private final StyleableObjectProperty<Color> playingAudioNormal =
            new SimpleStyleableObjectProperty<>(PLAYING_AUDIO_NORMAL, Color.BLUE);
    private final StyleableObjectProperty<Color> playingAudioHot =
            new SimpleStyleableObjectProperty<>(PLAYING_AUDIO_HOT, Color.BLUE);
    /**
     * The width is a Number rather than a Color because SizeConverter turns CSS lengths such as px
     * or em into a numeric size.
     */
    private final StyleableObjectProperty<Number> audioBlockWidth =
            new SimpleStyleableObjectProperty<>(AUDIO_BLOCK_WIDTH, 5.0);

    public StyleableObjectProperty<Color> stoppedAudioNormalProperty() {
        return stoppedAudioNormal;
    }

    public Color getStoppedAudioNormal() {
        return stoppedAudioNormal.get();
    }

    public StyleableObjectProperty<Color> stoppedAudioHotProperty() {
        return stoppedAudioHot;
    }

    public Color getStoppedAudioHot() {
        return stoppedAudioHot.get();
    }

    public StyleableObjectProperty<Color> playedAudioNormalProperty() {
        return playedAudioNormal;
    }

    public Color getPlayedAudioNormal() {
        return playedAudioNormal.get();
    }

    public StyleableObjectProperty<Color> playedAudioHotProperty() {
        return playedAudioHot;
    }

    public Color getPlayedAudioHot() {
        return playedAudioHot.get();
    }

    public StyleableObjectProperty<Color> playingAudioNormalProperty() {
        return playingAudioNormal;
    }

    public Color getPlayingAudioNormal() {
        return playingAudioNormal.get();
    }

    public StyleableObjectProperty<Color> playingAudioHotProperty() {
        return playingAudioHot;
    }

    public Color getPlayingAudioHot() {
        return playingAudioHot.get();
    }

    public StyleableObjectProperty<Number> audioBlockWidthProperty() {
        return audioBlockWidth;
    }

    public Number getAudioBlockWidth() {
        return audioBlockWidth.get();
    }

    /**
     * Creates a new ObjectProperty CssMetaData for a Color property.
     *
     * @param propertyName The name of the property
     * @param getter       A method reference to a getter for the property
     * @return a new {@link CssMetaData} for the property
     */
    private static CssMetaData<AudioAnimationPane, Color> createColorCssMetaData(String propertyName,
                                                                                 Function<AudioAnimationPane, StyleableObjectProperty<Color>> getter) {
        // The metadata gets the CSS name, the getter, ColorConverter to parse colour text, and
        // LIGHTGREY as its recorded initial value.
        return new ObjectPropertyCssMetaData<>(propertyName, getter, ColorConverter.getInstance(), Color.LIGHTGREY);
    }

    private static CssMetaData<AudioAnimationPane, Number> createSizeCssMetaData(String propertyName,
                                                                                 Function<AudioAnimationPane, StyleableObjectProperty<Number>> getter) {
        // Same pattern for lengths: SizeConverter parses the value and 5.0 is the recorded initial
        // value.
        return new ObjectPropertyCssMetaData<>(propertyName, getter, SizeConverter.getInstance(), 5.0);
    }
}
