package com.obletor.app.ui.view.util;

import javafx.beans.property.SimpleObjectProperty;

/**
 * Observable property holding an enum value.
 *
 * @param <E> the enum type.
 */
public class ObservableEnum<E extends Enum<E>> extends SimpleObjectProperty<E> {

    /**
     * The value stays null until one is set.
     */
    public ObservableEnum() {
    }

    public ObservableEnum(E initialValue) {
        super(initialValue);
    }
}
