package com.obletor.app.ui.controller.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.SystemViewLoader;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The audio and latency settings windows, on the stand-in device.
 */
class AudioSettingsTest {

    private static final String DEVICE = "Stand-in Audio Device";

    @TempDir
    Path dataDir;

    private TestProgram program;
    private PreferencesStore preferences;

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started it
        }
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void startAudio() throws Exception {
        program = new TestProgram(dataDir);
        onFx(() -> {
            // The main window, which the settings windows belong to.
            Stage mainStage = new Stage();
            mainStage.setScene(new Scene(new Pane(), 200, 100));
            program.get(WindowsService.class).setPrimaryStage(mainStage);
            return null;
        });
        program.get(ProfileStore.class).saveUserProfile(new UserProfile());
        preferences = program.get(PreferencesStore.class);
        preferences.load();
        program.get(ProjectStore.class).initialize();
        program.get(AudioServices.class).initialize();
    }

    @AfterEach
    void stopAudio() throws Exception {
        onFx(() -> {
            List.copyOf(Window.getWindows()).forEach(Window::hide);
            return null;
        });
        program.get(AudioServices.class).shutdown();
        program.close();
    }

    @Test
    void audioSettingsListTheDeviceAndSaveRestartsAudioWithProgressShown() throws Exception {
        StageViewResource<Parent, AudioSettingsController> view = open("/fxml/setup/SelectAudioDevices.fxml");
        Parent root = view.getRoot();

        assertEquals(List.of(DEVICE), onFx(() -> choices(root, "#recordingDeviceChoice")));
        assertEquals(List.of(DEVICE), onFx(() -> choices(root, "#playbackDeviceChoice")));
        assertEquals(List.of(), onFx(() -> choices(root, "#chatVideoDeviceChoice")));
        assertEquals(List.of(), onFx(() -> choices(root, "#chatAudioInputDeviceChoice")));

        onFx(() -> {
            view.getController().save();
            return null;
        });
        assertTrue(await(() -> showing(Stage.class, stage -> text(stage, "#title"))
                .filter("Saving audio setup"::equals).isPresent()), "no progress shown");
        assertTrue(await(() -> showing(Stage.class, stage -> text(stage, "#status"))
                .filter(status -> status.startsWith("Successfully")).isPresent()), "no completion shown");
        assertTrue(await(() -> showing(Stage.class, stage -> text(stage, "#title")).isEmpty()), "progress not closed");
        assertEquals(DEVICE, preferences.getPlaybackDevice());
        assertEquals(List.of("Output 1", "Output 2"), program.get(AudioDriver.class).listPrimaryOutputs());

        onFx(() -> {
            view.getController().reset();
            return null;
        });
        assertTrue(await(() -> showing(Stage.class, stage -> text(stage, "#title"))
                .filter("Refreshing Audio and Video Devices"::equals).isPresent()), "no progress shown");
        assertTrue(await(() -> showing(Stage.class, stage -> text(stage, "#title")).isEmpty()), "progress not closed");

        onFx(() -> {
            view.getController().cancel();
            return null;
        });
        assertFalse(onFx(() -> root.getScene().getWindow().isShowing()));
    }

    @Test
    void aLatencyEnteredByHandIsSavedAndUsedOnceAudioRestarts() throws Exception {
        StageViewResource<Parent, LatencySettingsController> view = open("/fxml/setup/LatencySettings.fxml");
        onFx(() -> {
            ((TextField) view.getRoot().lookup("#latencySamplesField")).setText("2000");
            view.getController().onEnterLatency(null);
            view.getController().save();
            return null;
        });

        assertEquals(2000, preferences.getDriverApiLatencyOffset(preferences.getPrimaryDriverApi(),
                preferences.getRecordingDevice(), preferences.getPlaybackDevice()));
        AudioDriver audioDriver = program.get(AudioDriver.class);
        audioDriver.reinitialize();
        audioDriver.startPrimaryAudio();
        assertEquals(2000, program.get(AudioConfiguration.class).getLatency());
    }

    @Test
    void latencyDetectionOnSilentInputEndsWithTheProgramsWarning() throws Exception {
        StageViewResource<Parent, LatencySettingsController> view = open("/fxml/setup/LatencySettings.fxml");
        onFx(() -> {
            view.getController().runLatencyDetection();
            return null;
        });

        assertTrue(await(() -> showing(Stage.class, stage -> stage.getScene().getRoot() instanceof DialogPane
                ? Optional.ofNullable(((DialogPane) stage.getScene().getRoot()).getContentText()) : Optional.empty())
                .filter(message -> message.contains("too low")).isPresent()), "no result shown");
    }

    private <C extends StageController> StageViewResource<Parent, C> open(String resource) throws Exception {
        return onFx(() -> {
            StageViewResource<Parent, C> view = program.get(SystemViewLoader.class).loadFxmlModal(resource);
            view.show();
            return view;
        });
    }

    private static List<String> choices(Parent root, String id) {
        return List.copyOf(((ChoiceBox<?>) root.lookup(id)).getItems().stream().map(String::valueOf).toList());
    }

    private static Optional<String> text(Stage stage, String id) {
        Object node = stage.getScene() == null ? null : stage.getScene().getRoot().lookup(id);
        if (node instanceof Label) {
            return Optional.of(((Label) node).getText());
        }
        return node instanceof Text ? Optional.ofNullable(((Text) node).getText()) : Optional.empty();
    }

    private static <W extends Window> Optional<String> showing(Class<W> type, Function<W, Optional<String>> reader) {
        try {
            return onFx(() -> Window.getWindows().stream()
                    .filter(type::isInstance).map(type::cast)
                    .map(reader).flatMap(Optional::stream).findFirst());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T onFx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int wait = 0; wait < 500; wait++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
