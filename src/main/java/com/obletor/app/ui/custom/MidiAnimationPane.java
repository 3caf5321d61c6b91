/*
 * A StackPane with three colours that can be set from CSS: -obletor-stopped-midi-normal,
 * -obletor-played-midi-normal and -obletor-playing-midi-normal. Each colour is a
 * StyleableObjectProperty tied to a CssMetaData entry. That entry's getter is a method reference
 * back to the property accessor, which lets the CSS engine reach the property on any instance. The
 * class list joins StackPane's metadata with these three entries, and the static and instance
 * lookups both return it. Until a stylesheet sets them, the properties hold light grey, light
 * green and light blue.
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
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class MidiAnimationPane extends StackPane {

    // styleable property set
    private static final List<CssMetaData<? extends Styleable, ?>> CLASS_CSS_META_DATA;
    // styleable CSSMetaData
    private static final CssMetaData<MidiAnimationPane, Color> STOPPED_MIDI_NORMAL =
            createCssMetaData("-obletor-stopped-midi-normal", MidiAnimationPane::stoppedMidiNormalProperty);

    private static final CssMetaData<MidiAnimationPane, Color> PLAYED_MIDI_NORMAL =
            createCssMetaData("-obletor-played-midi-normal", MidiAnimationPane::playedMidiNormalProperty);

    private static final CssMetaData<MidiAnimationPane, Color> PLAYING_MIDI_NORMAL =
            createCssMetaData("-obletor-playing-midi-normal", MidiAnimationPane::playingMidiNormalProperty);
    // styleable CSSMetaData
    static {
        // Static initializers run in textual order, and this block follows the three metadata
        // fields, so Arrays.asList receives the built entries. Moved above them, it would fill the
        // list with nulls. The result holds the parent's entries plus three and cannot be
        // modified.
        final List<CssMetaData<? extends Styleable, ?>> parent = StackPane.getClassCssMetaData();
        final List<CssMetaData<? extends Styleable, ?>> extended = Arrays.asList(STOPPED_MIDI_NORMAL, PLAYED_MIDI_NORMAL, PLAYING_MIDI_NORMAL);
        final List<CssMetaData<? extends Styleable, ?>> all = new ArrayList<>(parent.size() + extended.size());
        all.addAll(parent);
        all.addAll(extended);
        CLASS_CSS_META_DATA = Collections.unmodifiableList(all);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return CLASS_CSS_META_DATA;
    }

    /**
     * The JavaFX CSS engine asks each node for this list to learn which properties it may style;
     * returning the shared static list means no list is built per node.
     */
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return CLASS_CSS_META_DATA;
    }
    // styleable property set
    private final StyleableObjectProperty<Color> stoppedMidiNormal =
            new SimpleStyleableObjectProperty<>(STOPPED_MIDI_NORMAL, Color.LIGHTGREY);

    /**
     * Each property is built with its metadata entry, which links a value set from CSS back to
     * this field; the second argument is the value held before any stylesheet applies.
     */
    private final StyleableObjectProperty<Color> playedMidiNormal =
            new SimpleStyleableObjectProperty<>(PLAYED_MIDI_NORMAL, Color.LIGHTGREEN);

    private final StyleableObjectProperty<Color> playingMidiNormal =
            new SimpleStyleableObjectProperty<>(PLAYING_MIDI_NORMAL, Color.LIGHTBLUE);

    public MidiAnimationPane() {
    }

    public MidiAnimationPane(Node... children) {
        super(children);
    }

    public Color getStoppedMidiNormal() {
        return stoppedMidiNormal.get();
    }

    public StyleableObjectProperty<Color> stoppedMidiNormalProperty() {
        return stoppedMidiNormal;
    }

    public Color getPlayedMidiNormal() {
        return playedMidiNormal.get();
    }

    public StyleableObjectProperty<Color> playedMidiNormalProperty() {
        return playedMidiNormal;
    }

    public Color getPlayingMidiNormal() {
        return playingMidiNormal.get();
    }

    public StyleableObjectProperty<Color> playingMidiNormalProperty() {
        return playingMidiNormal;
    }

    /**
     * Each entry only needs its CSS name and accessor here; all three get ColorConverter to parse
     * CSS colour values and light grey as the metadata's initial value.
     */
    private static CssMetaData<MidiAnimationPane, Color> createCssMetaData(String propertyName,
                                                                           Function<MidiAnimationPane,
                                                                                   StyleableObjectProperty<Color>> getter) {
        return new ObjectPropertyCssMetaData<>(propertyName, getter, ColorConverter.getInstance(), Color.LIGHTGREY);
    }
}
