/*
 * Runs the audio and latency settings windows as modal stages over a TestProgram whose audio
 * services report DEVICE as the only recording and playback device. Tests call the controllers
 * directly and watch the other windows through showing, which reads text by id from each stage's
 * scene and returns the first hit. Saving must show a progress window that reports success and
 * closes, and leave the playback device and two primary outputs. A typed latency must be stored
 * per driver API and devices and apply once audio restarts. Latency detection must end in a dialog
 * saying the level is too low.
 */
package com.obletor.app.ui.controller.settings;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static com.obletor.app.main.TestFx.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.app.ui.view.loader.SystemViewLoader;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The audio and latency settings windows, on the stand-in device.
 */
class AudioSettingsTest {

    /**
     * Both the recording and playback choices must list exactly this one device name.
     */
    private static final String DEVICE = "Stand-in Audio Device";

    @TempDir
    Path dataDir;

    private TestProgram program;
    private PreferencesStore preferences;

    @BeforeEach
    void startAudio() throws Exception {
        program = new TestProgram(dataDir);
        // The main window, which the settings windows belong to.
        TestFx.givePrimaryStage(program);
        // The profile, preferences, project storage and audio are set up in this order before any
        // settings window opens.
        program.get(ProfileStore.class).saveUserProfile(new UserProfile());
        preferences = program.get(PreferencesStore.class);
        preferences.load();
        program.get(ProjectStore.class).initialize();
        program.get(AudioServices.class).initialize();
    }

    @AfterEach
    void stopAudio() throws Exception {
        TestFx.closeWindows();
        program.get(AudioServices.class).shutdown();
        program.close();
    }

    @Test
    void audioSettingsListTheDeviceAndSaveRestartsAudioWithProgressShown() throws Exception {
        StageViewResource<Parent, AudioSettingsController> view = open("/fxml/setup/SelectAudioDevices.fxml");
        Parent root = view.getRoot();

        assertEquals(List.of(DEVICE), call(() -> choices(root, "#recordingDeviceChoice")));
        assertEquals(List.of(DEVICE), call(() -> choices(root, "#playbackDeviceChoice")));
        // The video and chat audio input choices must stay empty on this setup.
        assertEquals(List.of(), call(() -> choices(root, "#chatVideoDeviceChoice")));
        assertEquals(List.of(), call(() -> choices(root, "#chatAudioInputDeviceChoice")));

        run(() -> view.getController().save());
        // The progress window is found by its #title label, then its #status must start with
        // Successfully, then no stage with a #title may remain, so the settings window itself must
        // have no #title node or this last wait could not end.
        await(() -> showing(Stage.class, stage -> text(stage, "#title"))
                .filter("Saving audio setup"::equals).isPresent(), "the progress");
        await(() -> showing(Stage.class, stage -> text(stage, "#status"))
                .filter(status -> status.startsWith("Successfully")).isPresent(), "the completion");
        await(() -> showing(Stage.class, stage -> text(stage, "#title")).isEmpty(), "the progress to close");
        assertEquals(DEVICE, preferences.getPlaybackDevice());
        assertEquals(List.of("Output 1", "Output 2"), program.get(AudioDriver.class).listPrimaryOutputs());

        // reset refreshes the devices behind its own progress window, which is awaited the same
        // way.
        run(() -> view.getController().reset());
        await(() -> showing(Stage.class, stage -> text(stage, "#title"))
                .filter("Refreshing Audio and Video Devices"::equals).isPresent(), "the progress");
        await(() -> showing(Stage.class, stage -> text(stage, "#title")).isEmpty(), "the progress to close");

        // cancel must close the settings window, checked on the JavaFX thread.
        run(() -> view.getController().cancel());
        assertFalse(call(() -> root.getScene().getWindow().isShowing()));
    }

    @Test
    void aLatencyEnteredByHandIsSavedAndUsedOnceAudioRestarts() throws Exception {
        StageViewResource<Parent, LatencySettingsController> view = open("/fxml/setup/LatencySettings.fxml");
        run(() -> {
            ((TextField) view.getRoot().lookup("#latencySamplesField")).setText("2000");
            // onEnterLatency is called with a null event, so it has to read the field itself; save
            // then stores the 2000 samples typed.
            view.getController().onEnterLatency(null);
            view.getController().save();
        });

        // The offset is kept per driver API, recording device and playback device, so the same
        // three values from preferences are needed to read it back.
        assertEquals(2000, preferences.getDriverApiLatencyOffset(preferences.getPrimaryDriverApi(),
                preferences.getRecordingDevice(), preferences.getPlaybackDevice()));
        AudioDriver audioDriver = program.get(AudioDriver.class);
        // The stored offset reaches AudioConfiguration only once audio is reinitialised and
        // started again.
        audioDriver.reinitialize();
        audioDriver.startPrimaryAudio();
        assertEquals(2000, program.get(AudioConfiguration.class).getLatency());
    }

    @Test
    void latencyDetectionOnSilentInputEndsWithTheProgramsWarning() throws Exception {
        StageViewResource<Parent, LatencySettingsController> view = open("/fxml/setup/LatencySettings.fxml");
        run(() -> view.getController().runLatencyDetection());

        // The result is a stage whose scene root is a DialogPane; only its content text is
        // checked, and only for the words too low.
        await(() -> showing(Stage.class, stage -> stage.getScene().getRoot() instanceof DialogPane
                ? Optional.ofNullable(((DialogPane) stage.getScene().getRoot()).getContentText()) : Optional.empty())
                .filter(message -> message.contains("too low")).isPresent(), "the result");
    }

    /**
     * Loads a modal view and shows it on the JavaFX thread, returning the resource so a test can
     * reach both root and controller; the controller type comes from the caller's variable.
     */
    private <C extends StageController> StageViewResource<Parent, C> open(String resource) throws Exception {
        return call(() -> {
            StageViewResource<Parent, C> view = program.get(SystemViewLoader.class).loadFxmlModal(resource);
            view.show();
            return view;
        });
    }

    private static List<String> choices(Parent root, String id) {
        // Each item becomes a string through String.valueOf, so a null item shows as null, and the
        // returned list cannot be changed.
        return List.copyOf(((ChoiceBox<?>) root.lookup(id)).getItems().stream().map(String::valueOf).toList());
    }

    private static Optional<String> text(Stage stage, String id) {
        // A stage without a scene, a missing node or a node that is neither Label nor Text gives
        // empty, and so does a Text whose text is null.
        Object node = stage.getScene() == null ? null : stage.getScene().getRoot().lookup(id);
        if (node instanceof Label) {
            return Optional.of(((Label) node).getText());
        }
        return node instanceof Text ? Optional.ofNullable(((Text) node).getText()) : Optional.empty();
    }

    private static <W extends Window> Optional<String> showing(Class<W> type, Function<W, Optional<String>> reader) {
        // The window list is read on the JavaFX thread; windows keep their list order and the
        // first one whose reader gives a value wins.
        return call(() -> Window.getWindows().stream()
                .filter(type::isInstance).map(type::cast)
                .map(reader).flatMap(Optional::stream).findFirst());
    }
}
