package com.obletor.app.main;

import com.obletor.app.ui.services.WindowsService;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Runs test steps on the JavaFX application thread (starting the toolkit once per test run) and finds, fills,
 * presses and closes the windows and controls the program shows, as a user does.
 */
public final class TestFx {

    private static final long TIMEOUT_MILLIS = 30_000L;

    /**
     * Read and written only inside the synchronized start.
     */
    private static boolean started;

    private TestFx() {
    }

    /** Starts the JavaFX toolkit once per JVM; keeps it running when the last window closes. */
    public static synchronized void start() {
        if (!started) {
            try {
                Platform.startup(() -> { });
            } catch (IllegalStateException alreadyStarted) {
                // another test class started the toolkit
            }
            // With implicit exit off, hiding every window (closeWindows) does not end the toolkit
            // the later tests need.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    public static void run(Runnable step) {
        call(() -> {
            step.run();
            return null;
        });
    }

    public static <T> T call(Callable<T> step) {
        start();
        // On the JavaFX thread the step runs at once; queuing it and waiting would block the
        // thread that has to run it.
        if (Platform.isFxApplicationThread()) {
            try {
                return step.call();
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable failure) {
                result.completeExceptionally(failure);
            }
        });
        try {
            return result.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Exception failure) {
            // A failure of the step arrives wrapped, so its cause is passed on; a timeout has no
            // cause and is passed on as it is.
            throw new IllegalStateException(failure.getCause() != null ? failure.getCause() : failure);
        }
    }

    /** Waits up to thirty seconds for the condition, checked on the JavaFX thread. */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Each check is its own call, queued on the JavaFX thread; the deadline is checked only
        // after a failed check, so the wait can run a little past 30 s.
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            sleep();
        }
    }

    public static void await(BooleanSupplier condition) {
        await(condition, "the condition");
    }

    /** Runs a step that shows a window (and may wait on it) and returns the root of the window it shows. */
    public static Parent openWindow(Runnable opener) {
        // The windows are noted before the opener is queued, so only a window the opener shows
        // counts as new.
        Set<Window> before = call(() -> new HashSet<>(Window.getWindows()));
        // Queued without waiting, so an opener that waits on its window does not block the test
        // thread.
        Platform.runLater(opener);
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            Optional<Parent> shown = call(() -> Window.getWindows().stream()
                    .filter(window -> !before.contains(window) && window.isShowing())
                    .map(window -> window.getScene().getRoot())
                    .findFirst());
            if (shown.isPresent()) {
                return shown.get();
            }
            sleep();
        }
        throw new AssertionError("no window was shown");
    }

    /** The showing window that holds a node matching the selector, waiting for it to open. */
    public static Window awaitWindowWith(String selector) {
        await(() -> windowWith(selector).isPresent(), "a window with " + selector);
        // The window is looked up again after the wait, on a second JavaFX step.
        return windowWith(selector).orElseThrow();
    }

    private static Optional<Window> windowWith(String selector) {
        return call(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot().lookup(selector) != null)
                .findFirst());
    }

    public static boolean isShowing(Parent root) {
        return call(() -> root.getScene().getWindow().isShowing());
    }

    /** Presses the button (or toggle, or check box) showing the text. */
    public static void press(Parent root, String text) {
        // Fired on the JavaFX thread and waited for; a labeled that is not a ButtonBase fails the
        // cast.
        run(() -> ((ButtonBase) labeled(root, text)).fire());
    }

    /** Presses the button matching the selector without waiting, as the press may open a window that waits for the user. */
    public static void press(Window window, String selector) {
        // The selector must match a button, or the cast fails on the JavaFX thread rather than in
        // the test.
        Platform.runLater(() -> ((ButtonBase) window.getScene().getRoot().lookup(selector)).fire());
    }

    public static void type(Window window, String selector, String text) {
        run(() -> ((TextInputControl) window.getScene().getRoot().lookup(selector)).setText(text));
    }

    /** Waits for the program's message dialog with this text and presses its OK button. */
    public static void expectMessage(String text) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // The dialog is found and its OK fired in one JavaFX step, so it cannot close between the
        // two.
        while (!call(() -> dialogs().stream().filter(pane -> text.equals(pane.getContentText())).findFirst()
                .map(pane -> {
                    ((ButtonBase) pane.lookupButton(ButtonType.OK)).fire();
                    return true;
                }).orElse(false))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Expected the message '" + text + "' but saw "
                        + call(() -> dialogs().stream().map(DialogPane::getContentText).toList()));
            }
            sleep();
        }
    }

    /** The program's message dialogs that are showing. */
    public static List<DialogPane> dialogs() {
        // Reads the windows directly, so it must run on the JavaFX thread; expectMessage calls it
        // inside call.
        return Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null)
                .map(w -> w.getScene().getRoot().lookup(".dialog-pane"))
                .filter(DialogPane.class::isInstance)
                .map(DialogPane.class::cast)
                .toList();
    }

    public static Labeled labeled(Parent root, String text) {
        // Also reads the scene directly and must run on the JavaFX thread; press wraps it in run.
        return root.lookupAll("*").stream()
                .filter(Labeled.class::isInstance)
                .map(Labeled.class::cast)
                .filter(labeled -> text.equals(labeled.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("nothing shows '" + text + "'"));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Node> T node(Parent root, String id) {
        return (T) call(() -> root.lookup("#" + id));
    }

    /** Waits until the steps queued on the JavaFX thread so far have run. */
    public static void settle() {
        // Queued steps run in order, so an empty step is done only after everything queued before
        // it.
        run(() -> { });
    }

    /** Gives the program a main window for its dialogs to belong to. */
    public static void givePrimaryStage(TestProgram program) {
        givePrimaryStage(program.get(WindowsService.class));
    }

    public static void givePrimaryStage(WindowsService windows) {
        run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new Pane()));
            windows.setPrimaryStage(stage);
        });
    }

    /** Closes the windows the steps left open (alerts, dialogs). */
    public static void closeWindows() {
        // Copied first, since hiding a window removes it from the live window list.
        run(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
    }

    /** The first button under the root with this text. */
    public static Button button(Parent root, String text) {
        // Reads the scene directly, so it must run on the JavaFX thread; throws when no button
        // shows the text.
        return root.lookupAll(".button").stream()
                .filter(n -> n instanceof Button b && text.equals(b.getText()))
                .map(Button.class::cast)
                .findFirst().orElseThrow();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is set again; the waits go on until their own timeout.
            Thread.currentThread().interrupt();
        }
    }
}
