/*
 * Lets the user drag the bottom edge of one region to change its height, while the first managed
 * follower region gives up or takes back the same amount. The static setup installs mouse handlers
 * on the upper region, and they share one resizer. Hovering near the bottom edge switches the
 * cursor, pressing starts a drag, each drag event moves both heights, and release ends it.
 */
package com.obletor.app.ui.custom;

import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class MultiRegionHeightResize {

    private static final double RESIZE_MARGIN = 5.0;

    private final Region upperRegion;
    private final Region[] followerRegions;

    /**
     * Set as a side effect of canResize and cleared on release; mousePressed and mouseDragged read
     * it, so the check must run before a drag begins.
     */
    private Region stealFromRegion;

    private double dragStartY;
    private boolean dragging;

    MultiRegionHeightResize(Region upper, Region...followers) {
        this.upperRegion = upper;
        this.followerRegions = followers;
    }

    public static void configureHeightResize(Region upper, Region...followers) {
        MultiRegionHeightResize resizer = new MultiRegionHeightResize(upper, followers);
        // Each setOn call replaces any handler already set for that event on the region.
        upper.setOnMouseMoved(event -> resizer.mouseOver(event));
        upper.setOnMousePressed(event -> resizer.mousePressed(event));
        upper.setOnMouseDragged(event -> resizer.mouseDragged(event));
        upper.setOnMouseReleased(event -> resizer.mouseReleased(event));
    }

    private void mousePressed(MouseEvent event) {
        if (canResize(event)) {
            // Seeding the preferred heights from the current heights makes the deltas apply to
            // real pixel sizes, not to a computed-size sentinel.
            upperRegion.setPrefHeight(upperRegion.getHeight());
            stealFromRegion.setPrefHeight(stealFromRegion.getHeight());
            dragStartY = event.getY();
            dragging = true;
        }
    }

    private void mouseDragged(MouseEvent event) {
        if (dragging) {
            double upperDelta = event.getY() - dragStartY;
            double newUpperHeight = calculateRangeLimitedUpdate(upperRegion, upperDelta);
            // Each region is clamped on its own, so near a limit the two changes can differ: upper
            // 200 and follower 100 with minimum 95, dragged 12 pixels down, gives 212 and 95.
            double lowerDelta = -1* upperDelta;
            double newLowerHeight = calculateRangeLimitedUpdate(stealFromRegion, lowerDelta);
            upperRegion.setPrefHeight(newUpperHeight);
            stealFromRegion.setPrefHeight(newLowerHeight);
            // Resetting the start point makes each drag event apply only the movement since the
            // previous event.
            dragStartY = event.getY();
        }
    }

    private double calculateRangeLimitedUpdate(Region region, double delta) {
        double newUpperHeight= Math.max(region.getPrefHeight() + delta, region.getMinHeight());
        // A negative maximum is a JavaFX sentinel such as USE_COMPUTED_SIZE, not a real limit, so
        // only a non-negative maximum caps the height.
        if (region.getMaxHeight() >= 0.0) {
            newUpperHeight = Math.min(newUpperHeight, region.getMaxHeight());
        }
        return newUpperHeight;
    }

    private void mouseOver(MouseEvent event) {
        if (canResize(event)) {
            upperRegion.setCursor(Cursor.S_RESIZE);
        } else {
            upperRegion.setCursor(Cursor.DEFAULT);
        }
    }

    private void mouseReleased(MouseEvent event) {
        dragging = false;
        stealFromRegion = null;
        upperRegion.setCursor(Cursor.DEFAULT);
    }

    private boolean canResize(MouseEvent event) {
        // With a height of 200, y above 195 counts as the bottom edge; the && skips the follower
        // search outside it.
        boolean isInRange = event.getY() > upperRegion.getHeight() - RESIZE_MARGIN;
        return isInRange && findRegionToStealFrom();
    }

    private boolean findRegionToStealFrom() {
        // Unmanaged followers take no layout space and are skipped; with no managed follower,
        // resizing never starts.
        for (Region follower : followerRegions) {
            if (follower.isManaged()) {
                stealFromRegion = follower;
                return true;
            }
        }
        return false;
    }
}
