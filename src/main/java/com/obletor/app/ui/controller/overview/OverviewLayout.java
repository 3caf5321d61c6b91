/*
 * Holds the overview's shared layout values as JavaFX properties. The preferred width follows the
 * sum of the layout service's second and third column widths. The audio display ratio follows a
 * fixed base ratio times a zoom factor, and the two zoom methods change that factor within fixed
 * bounds.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.ui.services.LayoutService;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

@Singleton
public class OverviewLayout {
  private static final double DEFAULT_TRACK_HEADER_WIDTH = 120;
  private static final double DEFAULT_PART_HEADER_HEIGHT = 30;
  /**
   * The audio display ratio at zoom factor 1.
   */
  private static final double DEFAULT_AUDIO_LENGTH = 0.0003779289493575208;
  private static final double DEFAULT_CELL_HEIGHT = 44;
  
  private static final double MAX_ZOOM = 8;
  private static final double MIN_ZOOM = 0.25;
  
  private final DoubleProperty overviewPrefWidth;
  private final DoubleProperty zoomFactor;
  private final DoubleProperty audioDisplayRatio;
  private final DoubleProperty cellPrefHeight;
  private final DoubleProperty trackHeaderPrefWidth;
  private final DoubleProperty partHeaderPrefHeight;
  
  @Inject
  public OverviewLayout(LayoutService layoutService) {
    this.overviewPrefWidth = new SimpleDoubleProperty();
    this.zoomFactor = new SimpleDoubleProperty(1);
    this.audioDisplayRatio = new SimpleDoubleProperty(DEFAULT_AUDIO_LENGTH);
    this.cellPrefHeight = new SimpleDoubleProperty(DEFAULT_CELL_HEIGHT);
    this.trackHeaderPrefWidth = new SimpleDoubleProperty(DEFAULT_TRACK_HEADER_WIDTH);
    this.partHeaderPrefHeight = new SimpleDoubleProperty(DEFAULT_PART_HEADER_HEIGHT);
    overviewPrefWidth.bind(Bindings.add(layoutService.columnTwoPrefWidth(), layoutService.columnThreePrefWidth()));
    // Binding replaces the value set in the constructor, so the ratio always equals the base times
    // the zoom, and it is exposed only as read-only because setting a bound property fails.
    audioDisplayRatio.bind(Bindings.multiply(DEFAULT_AUDIO_LENGTH, zoomFactor));
  }

  public DoubleProperty overviewPrefWidthProperty() {
    return overviewPrefWidth;
  }
  
  public ReadOnlyDoubleProperty audioDisplayRatioProperty() {
    return audioDisplayRatio;
  }
  
  public void increaseHorizontalZoom(double zoomIncreaseFactor) {
    // Multiplies the zoom and caps it at MAX_ZOOM, so at zoom 6 a factor of 2 gives 8 rather than
    // 12.
    double zoom = Math.min(zoomFactor.get() * zoomIncreaseFactor, MAX_ZOOM);
    zoomFactor.set(zoom);
  }
  
  public void decreaseHorizontalZoom(double zoomDecreaseFactor) {
    // Divides the zoom and floors it at MIN_ZOOM, so at zoom 0.5 a factor of 4 gives 0.25 rather
    // than 0.125.
    double zoom = Math.max(zoomFactor.get() / zoomDecreaseFactor, MIN_ZOOM);
    zoomFactor.set(zoom);
  }

  public DoubleProperty cellPrefHeightProperty() {
    return cellPrefHeight;
  }

  public DoubleProperty trackHeaderPrefWidthProperty() {
    return trackHeaderPrefWidth;
  }

  public DoubleProperty partHeaderPrefHeightProperty() {
    return partHeaderPrefHeight;
  }
}
