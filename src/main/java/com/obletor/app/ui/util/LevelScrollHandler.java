package com.obletor.app.ui.util;

import javafx.event.EventHandler;
import javafx.scene.control.Slider;
import javafx.scene.input.ScrollEvent;

/**
 * Provides a {@link javafx.event.EventHandler} that adjusts the
 * level {@link Slider} value based on scroll speed and direction.
 *
 * Acceleration is provided for scroll values above a certain threshold.
 */
public class LevelScrollHandler implements EventHandler<ScrollEvent> {
    private final Slider levelSlider;
    private final RangeVelocity scrollVelocity;

    public LevelScrollHandler(Slider levelSlider) {
        this.levelSlider = levelSlider;

        // The range is read once here. Later changes to the slider's min or max are not seen.
        double max = levelSlider.getMax();
        double min = levelSlider.getMin();

        this.scrollVelocity = RangeVelocity.builder()
                .min(min)
                .max(max)
                .build();
    }

    @Override
    public void handle(ScrollEvent event) {
        double scrollDelta = event.getDeltaY();
        double currentValue = levelSlider.getValue();
        double newValue = scrollVelocity.process(scrollDelta, currentValue);

        levelSlider.setValue(newValue);
        // Consumed so the scroll does not also reach handlers on parent nodes.
        event.consume();
    }
}
