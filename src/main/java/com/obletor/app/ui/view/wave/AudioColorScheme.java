/*
 * A pair of normal and hot colours held as observable properties, so a style source can be linked
 * to them while the getters read the current value.
 */
package com.obletor.app.ui.view.wave;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

public class AudioColorScheme {
    private final ObjectProperty<Color> normal;
    private final ObjectProperty<Color> hot;

    public AudioColorScheme(Color normal, Color hot) {
        this.normal = new SimpleObjectProperty<>(normal);
        this.hot = new SimpleObjectProperty<>(hot);
    }

    public Color getNormal() {
        return normal.get();
    }

    public Color getHot() {
        return hot.get();
    }

    /**
     * Exposed for linking; a value written here is what later getNormal calls return.
     */
    public ObjectProperty<Color> normalColor() {
        return normal;
    }

    public ObjectProperty<Color> hotColor() {
        return hot;
    }
}
