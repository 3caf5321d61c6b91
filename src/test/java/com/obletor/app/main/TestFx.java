package com.obletor.app.main;

import com.obletor.app.ui.services.WindowsService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Runs test steps on the JavaFX thread, starting the toolkit once per JVM.
 */
public final class TestFx {

    private TestFx() {
    }

    public static void start() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test class
        }
        Platform.setImplicitExit(false);
    }

    public static <T> T call(Callable<T> step) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable step) throws Exception {
        call(() -> {
            step.run();
            return null;
        });
    }

    /** Waits until the steps queued on the JavaFX thread so far have run. */
    public static void settle() throws Exception {
        run(() -> { });
    }

    /** Gives the program a main window for its dialogs to belong to. */
    public static void givePrimaryStage(TestProgram program) throws Exception {
        run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new Pane()));
            program.get(WindowsService.class).setPrimaryStage(stage);
        });
    }

    /** Closes the windows the steps left open (alerts, dialogs). */
    public static void closeWindows() throws Exception {
        run(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
    }

    /** The first button under the root with this text. */
    public static Button button(Parent root, String text) {
        return root.lookupAll(".button").stream()
                .filter(n -> n instanceof Button b && text.equals(b.getText()))
                .map(Button.class::cast)
                .findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    public static <N extends Node> N lookup(Parent root, String id) {
        return (N) root.lookup("#" + id);
    }
}
