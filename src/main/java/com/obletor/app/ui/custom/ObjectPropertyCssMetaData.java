/*
 * Supplies CSS metadata for any styleable object property by calling a getter function on the
 * node, so one class serves every such property and stores no node. A property counts as settable
 * from CSS only when the getter returns one for that node.
 */
package com.obletor.app.ui.custom;

import java.util.function.Function;

import javafx.css.CssMetaData;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;

public class ObjectPropertyCssMetaData<S extends Styleable, V> extends CssMetaData<S, V> {

    private final Function<S, StyleableObjectProperty<V>> getter;

    public ObjectPropertyCssMetaData(String propertyName, Function<S, StyleableObjectProperty<V>> getter,
                                     StyleConverter<?, V> converter, V initialValue) {
        super(propertyName, converter, initialValue);

        this.getter = getter;
    }

    @Override
    public boolean isSettable(S styleable) {
        return getter.apply(styleable) != null;
    }

    @Override
    public StyleableProperty<V> getStyleableProperty(S styleable) {
        return getter.apply(styleable);
    }
}
