/*
 * Describes a job for ProcessMonitorService: a window title, an optional completion message, an
 * optional error handler and an ordered list of steps. The builder adds steps one at a time
 * through addStep.
 */
package com.obletor.app.ui.controller.processing;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class MonitoredProcess {

    private final String title;
    private final String completionMessage;
    private final Consumer<String> errorHandler;
    @Singular("addStep")
    private final List<MonitoredStep> steps;

    /**
     * Creates a step that runs directly on the monitor's background thread.
     */
    public static MonitoredStep processStep(Runnable step, String status) {
        return new MonitoredStep(step, status, false);
    }

    /**
     * Creates a step that the monitor hands to the JavaFX thread.
     */
    public static MonitoredStep jfxStep(Runnable step, String status) {
        return new MonitoredStep(step, status, true);
    }

}
