package com.obletor.app.main;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

/**
 * Drives the program's windows on the JavaFX thread the way a user does: fills fields, presses buttons,
 * reads and dismisses the program's message dialogs.
 */
public final class FxSupport {

    private static final long TIMEOUT_MILLIS = 30_000L;

    private FxSupport() {
    }

    /** Starts the JavaFX toolkit once per JVM; keeps it running when the last window closes. */
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        Platform.setImplicitExit(false);
    }

    public static <T> T fx(Callable<T> callable) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void fx(Runnable runnable) {
        fx(() -> {
            runnable.run();
            return null;
        });
    }

    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The showing window that holds a node matching the selector, waiting for it to open. */
    public static Window awaitWindowWith(String selector) {
        await(() -> windowWith(selector).isPresent(), "a window with " + selector);
        return windowWith(selector).orElseThrow();
    }

    public static Optional<Window> windowWith(String selector) {
        return fx(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot().lookup(selector) != null)
                .findFirst());
    }

    public static void type(Window window, String selector, String text) {
        fx(() -> ((TextInputControl) node(window, selector)).setText(text));
    }

    /** Presses a button without waiting, as the press may open a window that waits for the user. */
    public static void press(Window window, String selector) {
        Platform.runLater(() -> ((ButtonBase) node(window, selector)).fire());
    }

    /** Waits for the program's message dialog with this text and presses its OK button. */
    public static void expectMessage(String text) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!fx(() -> dialogs().stream().filter(pane -> text.equals(pane.getContentText())).findFirst()
                .map(pane -> {
                    ((ButtonBase) pane.lookupButton(ButtonType.OK)).fire();
                    return true;
                }).orElse(false))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Expected the message '" + text + "' but saw "
                        + fx(() -> dialogs().stream().map(DialogPane::getContentText).toList()));
            }
            pause();
        }
    }

    private static List<DialogPane> dialogs() {
        return Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null)
                .map(w -> w.getScene().getRoot().lookup(".dialog-pane"))
                .filter(DialogPane.class::isInstance)
                .map(DialogPane.class::cast)
                .toList();
    }

    public static void closeAllWindows() {
        fx(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
    }

    private static Node node(Window window, String selector) {
        return window.getScene().getRoot().lookup(selector);
    }
}
