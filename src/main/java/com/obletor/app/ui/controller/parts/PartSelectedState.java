/*
 * Three selection states of a part, each carrying a fixed style name returned by getStyle.
 */
package com.obletor.app.ui.controller.parts;

public enum PartSelectedState {
    SELECTED("part-selected"), NEXT("part-next"), UNSELECTED("part-unselected");

    private final String style;

    PartSelectedState(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
