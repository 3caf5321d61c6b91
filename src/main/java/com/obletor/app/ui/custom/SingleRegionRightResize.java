/*
 * Lets the user drag the right edge of a single region to change its preferred width. Mouse
 * handlers installed by the static setup share one resizer. Hovering near the right edge shows a
 * horizontal resize cursor, pressing starts a drag, each drag event widens or narrows the region,
 * and release ends it.
 */
package com.obletor.app.ui.custom;

import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class SingleRegionRightResize {

    private static final double RESIZE_MARGIN = 5.0;

    private final Region upperRegion;

    private double dragStartX;
    private boolean dragging;

    SingleRegionRightResize(Region upper) {
        this.upperRegion = upper;
    }

    public static void configureRightResize(Region upper) {
        SingleRegionRightResize resizer = new SingleRegionRightResize(upper);
        upper.setOnMouseMoved(event -> resizer.mouseOver(event));
        upper.setOnMousePressed(event -> resizer.mousePressed(event));
        upper.setOnMouseDragged(event -> resizer.mouseDragged(event));
        upper.setOnMouseReleased(event -> resizer.mouseReleased(event));
    }

    private void mousePressed(MouseEvent event) {
        if (canResize(event)) {
            // Copying the current width into the preferred width gives the deltas a real pixel
            // base, not a computed-size sentinel.
            upperRegion.setPrefWidth(upperRegion.getWidth());
            dragStartX = event.getX();
            dragging = true;
        }
    }

    private void mouseDragged(MouseEvent event) {
        if (dragging) {
            double upperDelta = event.getX() - dragStartX;
            // With a preferred width of 300, a move of 8 pixels right gives 308, raised to the
            // minimum or capped at a non-negative maximum; the start point then resets so each
            // event applies only new movement.
            double newUpperWidth = calculateRangeLimitedUpdate(upperRegion, upperDelta);
            upperRegion.setPrefWidth(newUpperWidth);
            dragStartX = event.getX();
        }
    }

    private double calculateRangeLimitedUpdate(Region region, double delta) {
        double newUpperWidth = Math.max(region.getPrefWidth() + delta, region.getMinWidth());
        if (region.getMaxWidth() >= 0.0) {
            newUpperWidth = Math.min(newUpperWidth, region.getMaxWidth());
        }
        return newUpperWidth;
    }

    private void mouseOver(MouseEvent event) {
        if (canResize(event)) {
            upperRegion.setCursor(Cursor.E_RESIZE);
        } else {
            upperRegion.setCursor(Cursor.DEFAULT);
        }
    }

    private void mouseReleased(MouseEvent event) {
        dragging = false;
        upperRegion.setCursor(Cursor.DEFAULT);
    }

    private boolean canResize(MouseEvent event) {
        // The rightmost 5 pixels count as the edge: with width 300, x 297 qualifies and x 295 does
        // not.
        return event.getX() > upperRegion.getWidth() - RESIZE_MARGIN;
    }
}
