/*
 * Pairs an item with a display label; toString returns only the label, so controls that render
 * items through toString show the name.
 */
package com.obletor.app.ui.controller.common;

public class NamedItem<ItemT> {

    private final String name;
    private final ItemT item;

    public NamedItem(String name, ItemT item) {
        this.name = name;
        this.item = item;
    }

    @Override
    public String toString() {
        return name;
    }

    public ItemT getItem() {
        return item;
    }
}
