/*
 * Holds one normal color in an observable property so it can be bound or listened to. getNormal
 * reads its current value.
 */
package com.obletor.app.ui.view.midi;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

public class MidiColorScheme {

    private final ObjectProperty<Color> normal;

    public MidiColorScheme(Color normal) {
        this.normal = new SimpleObjectProperty<>(normal);
    }

    public Color getNormal() {
        return normal.get();
    }

    public ObjectProperty<Color> normalColor() {
        return normal;
    }
}
