/*
 * Links a standalone ScrollBar to one primary ScrollPane and any number of secondary panes so that
 * they all scroll together. Range and thumb size come from the primary pane. Min and max are bound
 * to its scroll range, and the visible amount is recomputed when the viewport or content size
 * changes along the scrolled axis. The bar's value is bound both ways to every pane's value. Only
 * the vertical bar hides itself. It appears near the right edge or while scrolling, and a one-shot
 * task hides it a second later.
 */
package com.obletor.app.ui.view.track;

import com.google.inject.Inject;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;

import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;

public class CustomScrollBarConfiguration {
	private final ScheduleRunner scrollHideDelay;
	/**
	 * Holds the pending hide task, if there is one, so that a later show or hide can cancel it
	 * before it fires. There is one slot per instance, shared by every bar configured through it.
	 */
	private final AtomicReference<Optional<ScheduledFuture<?>>> hideScrollTaskRef = new AtomicReference<>(Optional.empty());

	@Inject
	public CustomScrollBarConfiguration(ScheduleRunnerInjectory scheduleRunnerInjectory) {
		scrollHideDelay = scheduleRunnerInjectory.createScheduleRunner("Scroll Hide Delay");
	}

	public void configureVerticalScrollBar(ScrollBar verticalScrollBar, ScrollPane primaryScrollPane, ScrollPane... secondaryScrollPanes) {

		// Bind whole scroll bar to scroll-pane
		verticalScrollBar.prefHeightProperty().bind(primaryScrollPane.prefHeightProperty());

		verticalScrollBar.minProperty().bind(primaryScrollPane.vminProperty());
		verticalScrollBar.maxProperty().bind(primaryScrollPane.vmaxProperty());

		ReadOnlyObjectProperty<Bounds> viewportBoundsProperty = primaryScrollPane.viewportBoundsProperty();
		ReadOnlyObjectProperty<Bounds> layoutBoundsProperty = primaryScrollPane.getContent().layoutBoundsProperty();
		// The visible amount is viewport size over content size, so a 200 px viewport over 800 px
		// of content gives 0.25. Zero content height gives 0 instead of dividing by zero. Changes
		// that keep the height the same are ignored.
		ChangeListener<? super Bounds> boundsListener = (observable, oldValue, newValue) -> {
			if (oldValue.getHeight() != newValue.getHeight()) {
				double viewPortHeight = viewportBoundsProperty.getValue().getHeight();
				double contentHeight = layoutBoundsProperty.getValue().getHeight();

				if (contentHeight == 0d) {
					verticalScrollBar.setVisibleAmount(0d);
				} else {
					verticalScrollBar.setVisibleAmount(viewPortHeight / contentHeight);
				}
			}
		};

		viewportBoundsProperty.addListener(boundsListener);
		layoutBoundsProperty.addListener(boundsListener);

		// Binding every pane's vvalue both ways to the bar's value keeps them in step. Moving the
		// bar or any one pane moves all the others.
		primaryScrollPane.vvalueProperty().bindBidirectional(verticalScrollBar.valueProperty());
		for (ScrollPane secondary : secondaryScrollPanes) {
			secondary.vvalueProperty().bindBidirectional(verticalScrollBar.valueProperty());
		}

		verticalScrollBar.setVisible(false);
		// Managed follows visible, so a hidden bar takes up no layout space.
		verticalScrollBar.managedProperty().bind(verticalScrollBar.visibleProperty());

		// Show the scroll bar while the mouse is near the right edge
		primaryScrollPane.setOnMouseMoved(e -> {
			// The bar is shown when the pointer is within 10 px of the right edge and the content
			// overflows, meaning the visible amount is below 1. Any other mouse move schedules a
			// hide. For example, a 500 px wide pane at x = 495 shows the bar.
			if (primaryScrollPane.getWidth() - e.getX() < 10d && verticalScrollBar.getVisibleAmount() < 1d) {
				showScrollBar(verticalScrollBar);
			} else {
				hideScrollBarWithDelay(verticalScrollBar);
			}
		});

		// Any value change, including one coming from a bound pane, shows the bar and restarts the
		// one-second hide countdown.
		verticalScrollBar.valueProperty().addListener((observable, oldValue, newValue) -> {
			showScrollBar(verticalScrollBar);
			hideScrollBarWithDelay(verticalScrollBar);
		});
	}

	/**
	 * Uses the same range, thumb-size and value bindings as the vertical case, along the width
	 * axis. There is no hover or auto-hide handling here, so the bar's visibility is left as it
	 * is.
	 */
	public void configureHorizontalScrollBar(ScrollBar horizontalScrollBar, ScrollPane primaryScrollPane, ScrollPane... secondaryScrollPanes) {

		horizontalScrollBar.prefWidthProperty().bind(primaryScrollPane.prefWidthProperty());

		horizontalScrollBar.minProperty().bind(primaryScrollPane.hminProperty());
		horizontalScrollBar.maxProperty().bind(primaryScrollPane.hmaxProperty());

		ReadOnlyObjectProperty<Bounds> viewportBoundsProperty = primaryScrollPane.viewportBoundsProperty();
		ReadOnlyObjectProperty<Bounds> layoutBoundsProperty = primaryScrollPane.getContent().layoutBoundsProperty();
		ChangeListener<? super Bounds> boundsListener = (observable, oldValue, newValue) -> {
			if (oldValue.getWidth() != newValue.getWidth()) {
				double viewPortWidth = viewportBoundsProperty.getValue().getWidth();
				double contentWidth = layoutBoundsProperty.getValue().getWidth();

				if (contentWidth == 0d) {
					horizontalScrollBar.setVisibleAmount(0d);
				} else {
					horizontalScrollBar.setVisibleAmount(viewPortWidth / contentWidth);
				}
			}
		};

		viewportBoundsProperty.addListener(boundsListener);
		layoutBoundsProperty.addListener(boundsListener);

		primaryScrollPane.hvalueProperty().bindBidirectional(horizontalScrollBar.valueProperty());
		for (ScrollPane secondary : secondaryScrollPanes) {
			secondary.hvalueProperty().bindBidirectional(horizontalScrollBar.valueProperty());
		}
	}

	private void hideScrollBarWithDelay(ScrollBar scrollBar) {
		// Only a visible bar schedules a hide. The earlier pending hide is cancelled first, so
		// only the newest one-second timer can fire.
		if (scrollBar.isVisible()) {
			hideScrollTaskRef.get().ifPresent(task -> task.cancel(true));

			ScheduledFuture<?> hideScrollTask = scrollHideDelay.runOneShotTask(() -> {
				scrollBar.setVisible(false);
			}, 1000L);

			hideScrollTaskRef.set(Optional.of(hideScrollTask));
		}
	}

	private void showScrollBar(ScrollBar scrollBar) {
		// Cancelling the pending hide stops an earlier timer from hiding the bar just after it has
		// been shown.
		hideScrollTaskRef.get().ifPresent(task -> task.cancel(true));
		scrollBar.setVisible(true);
	}
}
