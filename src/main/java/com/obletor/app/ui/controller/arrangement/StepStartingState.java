/*
 * Pairs each starting state of an arrangement step with a style class string, returned by
 * getStyle.
 */
package com.obletor.app.ui.controller.arrangement;

public enum StepStartingState {
    STARTING("step-starting"),
    NONSTARTING("step-nonstarting");

    private final String style;

    StepStartingState(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

}
