/*
 * Starts a full program in the given data folder the way a musician sees it after signing up: a
 * named profile is saved, preferences, the project store and audio services are started, and then,
 * inside TestFx.run, the sequencer, project toolbar and tracks views are loaded into one shown
 * window before an empty project is created and track animation starts. The accessors hand out
 * those views, the toolbar's controller and whatever project is current. reopen round-trips the
 * current project through its stored file. close undoes the constructor's work in reverse:
 * windows, audio, project store, then the system properties.
 */
package com.obletor.app.main;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.controller.project.ProjectToolbarController;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.view.animation.TrackAnimation;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The program with its audio started, its main window holding the sequencer (parts and arrangements), the
 * project toolbar and the tracks, and a new project open (Projects -> New Project), as a musician has it after
 * creating an account.
 */
public final class TestProject implements AutoCloseable {

    /**
     * Owns the injector and the data-folder system properties; it is closed last so the services
     * above shut down while the test folder is still in force.
     */
    private final TestProgram program;
    /**
     * These three are assigned inside the TestFx.run lambda, which is why they cannot be final.
     */
    private ViewResource<Parent, ProjectToolbarController> toolbar;
    private Parent sequencer;
    private Parent tracks;

    public TestProject(Path dataDir) {
        program = new TestProgram(dataDir);
        UserProfile profile = new UserProfile("user-1");
        profile.setName("Test Musician");
        program.get(ProfileStore.class).saveUserProfile(profile);
        program.get(PreferencesStore.class).load();
        program.get(ProjectStore.class).initialize();
        program.get(AudioServices.class).initialize();
        // Stages and scene graphs belong to the JavaFX application thread, so the views, window
        // and project are set up through TestFx.run.
        TestFx.run(() -> {
            ProjectViewLoader viewLoader = program.get(ProjectViewLoader.class);
            // The root alone is kept, so the type arguments are spelled out; the toolbar below
            // keeps its controller and takes its types from the field.
            sequencer = viewLoader.<Parent, Object>loadFxmlView("/fxml/sequencer/Sequencer.fxml").getRoot();
            toolbar = viewLoader.loadFxmlView("/fxml/project/ProjectToolbar.fxml");
            tracks = viewLoader.<Parent, Object>loadFxmlView("/fxml/tracks/Tracks.fxml").getRoot();
            Stage mainWindow = new Stage();
            // The sequencer sits on the left, with the toolbar above the tracks on the right, in a
            // 1400 by 900 scene.
            mainWindow.setScene(new Scene(new HBox(sequencer, new VBox(toolbar.getRoot(), tracks)), 1400, 900));
            mainWindow.show();
            program.get(WindowsService.class).setPrimaryStage(mainWindow);
            program.get(PartModeSequencer.class).initialize();
            // This makes the project that project() later reads from CurrentProject.
            program.get(ProjectLoader.class).createEmptyProject();
            program.get(TrackAnimation.class).start();
        });
    }

    public <T> T get(Class<T> type) {
        return program.get(type);
    }

    public AudioProject project() {
        // The project is looked up on each call, so after reopen this returns the reloaded
        // instance rather than the one held before.
        return program.get(CurrentProject.class).getCurrentProject();
    }

    public ProjectToolbarController toolbar() {
        return toolbar.getController();
    }

    public Parent sequencer() {
        return sequencer;
    }

    public Parent tracks() {
        return tracks;
    }

    /** Saves the project, forgets it and opens it again from its file. */
    public AudioProject reopen() {
        TestFx.run(() -> {
            ProjectLoader projectLoader = program.get(ProjectLoader.class);
            // The id is read before storing and clearing, because it is the only handle
            // loadProject needs to find the file again.
            String projectId = project().getProjectId();
            projectLoader.storeCurrentProject();
            program.get(ProjectStore.class).clearCache();
            projectLoader.loadProject(projectId);
        });
        return project();
    }

    @Override
    public void close() {
        // The window list is copied first, since closing a window takes it out of
        // Window.getWindows() while the loop is still running.
        TestFx.run(() -> Window.getWindows().stream().toList().forEach(window -> ((Stage) window).close()));
        program.get(AudioServices.class).shutdown();
        program.get(ProjectStore.class).shutdown();
        program.close();
    }
}
