/*
 * Scrolls a ScrollPane vertically just enough to bring a node, plus a fixed spacing margin above
 * and below, into view.
 */
package com.obletor.app.ui.view.util;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

public class ScrollTo {
	private final double itemSpacing;

	public ScrollTo(double itemSpacing) {
		this.itemSpacing = itemSpacing;
	}
	
   public void ensureVisible(Node node, ScrollPane pane) 
   {
      Bounds nodeBounds = node.getBoundsInParent();
      Bounds scrollPaneBounds = pane.getContent().getBoundsInLocal();
      double scrollPaneHeight = scrollPaneBounds.getHeight();
      // Empty content is skipped.
      if(scrollPaneHeight > 0) {
	      Bounds viewportBounds = pane.getViewportBounds();
	      double viewportHeight = viewportBounds.getHeight();
	      double upperBoundary = nodeBounds.getMaxY();
	      double lowerBoundary = nodeBounds.getMinY();
	      double scrollPaneMinusViewport = scrollPaneHeight - viewportHeight;
	      // Converts the node's bottom edge to a vvalue, assuming the default 0 to 1 range over
	      // the scrollable height, which is content minus viewport. For example, content 1000,
	      // viewport 200, node bottom 500 and spacing 10 give (500+10-200)/800 = 0.3875.
	      double bottomThreshold = (upperBoundary + itemSpacing - viewportHeight) / scrollPaneMinusViewport;
	      if( pane.getVvalue() < bottomThreshold ) {
	      	pane.setVvalue(bottomThreshold );
	      }
	      // Runs after the bottom check, so if the node is taller than the viewport its top edge
	      // wins.
	      double topThreshold = (lowerBoundary - itemSpacing) / scrollPaneMinusViewport;
	      if( pane.getVvalue() > topThreshold ) {
	      	pane.setVvalue(topThreshold);
	      }
      }
   }
}
