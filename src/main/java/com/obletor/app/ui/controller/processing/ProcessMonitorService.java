/*
 * Runs a MonitoredProcess on a dedicated background runner while a modal window shows its
 * progress. The task opens the window on the JavaFX thread and binds the window's status text to
 * the task's message. It then runs the steps in list order, setting the message to each step's
 * status first. Finally it shows the optional completion message and closes the window. Any
 * exception skips the remaining steps, closes the window and is logged, and the message is passed
 * to the process's error handler.
 */
package com.obletor.app.ui.controller.processing;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.main.ShutdownService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.util.ScheduleRunner;
import com.obletor.core.util.ScheduleRunnerInjectory;
import com.obletor.core.util.SystemTime;

import java.util.function.Consumer;

import javafx.concurrent.Task;
import javafx.scene.Parent;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

/**
 * A service for executing tasks that need to show task status in a modal window.
 */
@Singleton
@Slf4j
public class ProcessMonitorService {

    private static final String RUNNER_NAME = "UI Process Monitor";

    private final SystemViewLoader systemViewLoader;
    private final JavaFxRunner javaFxRunner;
    private final ScheduleRunner scheduleRunner;
    private final SystemTime systemTime;

    /**
     * Executing tasks that need to show task status in a modal window.
     *
     * @param systemViewLoader       Used to show task status.
     * @param scheduleRunnerInjectory Used to execute task.
     * @param javaFxRunner           Used to execute UI-related steps.
     */
    @Inject
    public ProcessMonitorService(SystemViewLoader systemViewLoader,
            ScheduleRunnerInjectory scheduleRunnerInjectory,
            JavaFxRunner javaFxRunner,
            SystemTime systemTime,
            ShutdownService shutdownService) {

        this.systemViewLoader = systemViewLoader;
        this.javaFxRunner = javaFxRunner;
        this.scheduleRunner = scheduleRunnerInjectory.createScheduleRunner(RUNNER_NAME);
        this.systemTime = systemTime;

        // Lets application shutdown stop the runner in an orderly way or immediately.
        shutdownService.registerShutdownCallback(RUNNER_NAME, scheduleRunner::shutdown, scheduleRunner::shutdownNow);

    }

    public void execute(MonitoredProcess monitoredProcess, Stage stage) {
        // The view is loaded here on the caller's thread, before the task starts, so the task only
        // shows and closes it.
        StageViewResource<Parent, ProcessStatusController> view = systemViewLoader
                .loadFxmlModal("/fxml/processing/ProcessStatus.fxml", stage);
        MonitoredProcessTask task = new MonitoredProcessTask(view, monitoredProcess);
        // Execute monitored process task.
        scheduleRunner.runAsync(task);
    }

    private class MonitoredProcessTask extends Task<Boolean> {

        private final StageViewResource<Parent, ProcessStatusController> view;
        private final MonitoredProcess monitoredProcess;

        public MonitoredProcessTask(StageViewResource<Parent, ProcessStatusController> view, MonitoredProcess monitoredProcess) {
            this.view = view;
            this.monitoredProcess = monitoredProcess;
        }

        @Override
        public Boolean call() {
            try {
                showProcessStatusView();
                runProcessSteps();
                showCompletionMessage();
                closeProcessStatusView();
                return true;
            } catch (Exception e) {
                // For example, "Processing 'Import' failed due to disk full". An exception without
                // a message gives "due to null".
                String message = String.format("Processing '%s' failed due to %s", monitoredProcess.getTitle(), e.getMessage());
                log.error(message, e);
                // The window is closed before the error handler runs, so the handler never sees
                // the status window still open.
                closeProcessStatusView();
                Consumer<String> errorHandler = monitoredProcess.getErrorHandler();
                // The handler is optional and runs on the runner's thread. Without one, a failure
                // is only logged.
                if (errorHandler != null) {
                    errorHandler.accept(message);
                }
                return false;
            }
        }

        private void showCompletionMessage() {
            String completionMessage = monitoredProcess.getCompletionMessage();
            if (completionMessage != null) {
                // The one-second wait keeps the completion text visible before the window closes.
                updateMessage(completionMessage);
                systemTime.waitMillis(1000);
            }
        }

        private void showProcessStatusView() {
            javaFxRunner.runAndWaitForCompletion(() -> {
                ProcessStatusController controller = view.getController();
                // Binding to messageProperty makes every later updateMessage call appear in the
                // status text.
                controller.setup(monitoredProcess.getTitle(), this.messageProperty());
                view.show();
            });
        }

        private void runProcessSteps() {
            for (MonitoredStep step: monitoredProcess.getSteps()) {
                // The status is set before the step runs, so the window describes the work in
                // progress.
                updateMessage(step.getStatus());

                if (step.isJfxStep()) {
                    javaFxRunner.runAndWaitForCompletion(step::run);
                } else {
                    step.run();
                }
            }
        }

        private void closeProcessStatusView() {
            javaFxRunner.runAndWaitForCompletion(() -> {
                ProcessStatusController controller = view.getController();
                controller.closeWindow();
            });
        }

    }

}
