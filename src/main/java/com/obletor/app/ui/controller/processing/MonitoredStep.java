/*
 * Pairs a runnable with the status text shown while it runs. It also carries a flag telling
 * ProcessMonitorService whether to run it on the JavaFX thread.
 */
package com.obletor.app.ui.controller.processing;

public class MonitoredStep {

    private final Runnable step;
    private final String status;
    private final boolean jfxStep;

    public MonitoredStep(Runnable step, String status, boolean jfxStep) {
        this.step = step;
        this.status = status;
        this.jfxStep = jfxStep;
    }

    public void run() {
        step.run();
    }

    public String getStatus() {
        return status;
    }

    public boolean isJfxStep() {
        return jfxStep;
    }

}
