/*
 * Holds the observable preferred widths of the root window and three columns as one shared
 * instance. Columns one and two and the root width are set or bound from outside, while column
 * three is derived from the other three. Every change to any of the four widths writes a debug log
 * line with all of them.
 */
package com.obletor.app.ui.services;

import static javafx.beans.binding.Bindings.add;
import static javafx.beans.binding.Bindings.max;
import static javafx.beans.binding.Bindings.subtract;

import com.google.inject.Singleton;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import lombok.extern.slf4j.Slf4j;

/**
 * Stores the graphical layout of the user interface.
 */
@Singleton
@Slf4j
public class LayoutService {
    private final DoubleProperty columnOnePrefWidth = new SimpleDoubleProperty(250);
    private final DoubleProperty columnTwoPrefWidth = new SimpleDoubleProperty(230);
    private final DoubleProperty columnThreePrefWidth = new SimpleDoubleProperty(0);
    private final DoubleProperty rootWindowPrefWidth = new SimpleDoubleProperty(0);
    /**
     * Extra width taken away, together with columns one and two, when deriving column three.
     */
    private static final double COLUMN_THREE_WIDTH_PADDING = 80.0;
    /**
     * Lower limit for column three, used even when the window is too narrow to fit it.
     */
    private static final double COLUMN_THREE_MIN_WIDTH = 400.0;

    public LayoutService() {
        // The root width starts at 0, so column three starts at its 400 minimum until the root
        // width is bound or set.
        bindColumnThreeToWindowSize();
        rootWindowPrefWidth.addListener((observable, oldValue, newValue) ->
                logDimensions());
        columnOnePrefWidth.addListener((observable, oldValue, newValue) ->
                logDimensions());
        columnTwoPrefWidth.addListener((observable, oldValue, newValue) ->
                logDimensions());
        columnThreePrefWidth.addListener((observable, oldValue, newValue) ->
                logDimensions());
    }

    private void logDimensions() {
        log.debug(String.format("rootWidth= %.1f columnOne=%.1f columnTwo=%.1f columnThree=%.1f",
                rootWindowPrefWidth.get(), columnOnePrefWidth.get(), columnTwoPrefWidth.get(),
                columnThreePrefWidth.get()));
    }

    public DoubleProperty columnOnePrefWidth() {
        return columnOnePrefWidth;
    }

    public DoubleProperty columnTwoPrefWidth() {
        return columnTwoPrefWidth;
    }

    public DoubleProperty rootWindowPrefWidth() {
        return rootWindowPrefWidth;
    }

    public DoubleProperty columnThreePrefWidth() {
        return columnThreePrefWidth;
    }

    private void bindColumnThreeToWindowSize() {
        // Column three is the root width minus columns one and two and the padding, but never
        // below 400. For example, root 1200 gives 1200 − (230 + 250 + 80) = 640, while root 900
        // gives 340, so 400 wins. Calling set on this bound property throws.
        columnThreePrefWidth.bind(max(
                subtract(rootWindowPrefWidth, add(add(columnTwoPrefWidth, columnOnePrefWidth),
                                COLUMN_THREE_WIDTH_PADDING)),
                COLUMN_THREE_MIN_WIDTH));
    }
}
