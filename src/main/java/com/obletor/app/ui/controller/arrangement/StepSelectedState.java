/*
 * Pairs each selection state of an arrangement step with a style class string, returned by
 * getStyle.
 */
package com.obletor.app.ui.controller.arrangement;

public enum StepSelectedState {
    SELECTED("step-selected"),
    UNSELECTED("step-unselected");

    private final String style;

    StepSelectedState(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
