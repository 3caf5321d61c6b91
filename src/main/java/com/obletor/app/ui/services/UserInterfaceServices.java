/*
 * Starts the main window and application services on the JavaFX thread. It sets the icon,
 * registers the stage with the windows service, and loads the main view into a scene sized from
 * saved layout preferences. It then initializes the sequencer, loads the last project and starts
 * the track animation. While running, the scene's width and height are written back to the
 * preferences, the main pane's width drives the layout service, and the scene's stylesheets follow
 * the stylesheet service. Any exception during startup is logged and the application exits.
 */
package com.obletor.app.ui.services;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.preferences.LayoutPreferences;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.util.SystemExit;
import com.obletor.app.ui.view.animation.TrackAnimation;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.logo.SplashScreen;
import com.obletor.app.ui.view.scene.MainScene;

import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class UserInterfaceServices {
    private final SystemViewLoader viewLoader;
    private final StylesheetService stylesheetService;
    private final ProjectControl projectControl;
    private final PartModeSequencer partModeSequencer;
    private final PreferencesStore preferenceStore;
    private final ProjectLoader projectLoader;
    private final WindowsService windowService;
    private final TrackAnimation trackAnimator;
    private final LayoutService layoutService;
    private final JavaFxRunner javaFxRunner;
    private final SplashScreen splashScreen;
    private final SystemExit systemExit;
    private static final Logger LOG = LoggerFactory.getLogger(UserInterfaceServices.class);
    private MainScene mainScene;
    
    @Inject
    public UserInterfaceServices(Injector injector) {
        viewLoader = injector.getInstance(SystemViewLoader.class);
        stylesheetService = injector.getInstance(StylesheetService.class);
        projectControl = injector.getInstance(ProjectControl.class);
        partModeSequencer = injector.getInstance(PartModeSequencer.class);
        preferenceStore = injector.getInstance(PreferencesStore.class);
        projectLoader = injector.getInstance(ProjectLoader.class);
        windowService = injector.getInstance(WindowsService.class);
        trackAnimator = injector.getInstance(TrackAnimation.class);
        layoutService = injector.getInstance(LayoutService.class);
        javaFxRunner = injector.getInstance(JavaFxRunner.class);
        splashScreen = injector.getInstance(SplashScreen.class);
        systemExit = injector.getInstance(SystemExit.class);
    }

    public void initializeServices(Stage primaryStage) {
        // The steps run later on the JavaFX thread in this order, so the stage is registered and
        // shown before the sequencer, project loading and animation begin.
        javaFxRunner.runLater(() -> {
            try {
                initializeStage(primaryStage);
                initializeSequencer();
                loadLastProject();
                trackAnimator.start();
            } catch(Exception e) {
                LOG.error("Failed while initializing UI services", e);
                systemExit.exit();
            }
        });    
    }

    /**
     * Stays null until the deferred startup task has created the scene.
     */
    public MainScene getMainScene() {
        return mainScene;
    }

    private void initializeStage(Stage primaryStage) {
        primaryStage.getIcons().add(new Image(UserInterfaceServices.class
                        .getResourceAsStream("/images/Obletor.png")));
        // Completes the stage future in the windows service, which releases any caller waiting in
        // getPrimaryStage.
        windowService.setPrimaryStage(primaryStage);

        Pane mainPane = (Pane)viewLoader.loadView("/fxml/main/Main.fxml");
        loadScene(primaryStage, mainPane);
    }

    private void loadScene(Stage primaryStage, Pane mainPane) {
        LayoutPreferences layoutPreferences = preferenceStore.getLayoutPreferences();

        MainScene mainScene = createScene(mainPane, layoutPreferences);
        // The binding two lines below immediately replaces this fixed title with the project name.
        primaryStage.setTitle("Obletor");
        primaryStage.setScene(mainScene.getScene());
        primaryStage.centerOnScreen();
        primaryStage.titleProperty().bind(projectControl.projectName());
        // The splash closes only after the scene is attached, just before the main window is
        // shown.
        splashScreen.close();
        primaryStage.show();
    }

    private MainScene createScene(Pane mainPane, LayoutPreferences layoutPreferences) {
        double width = layoutPreferences.getSceneWidth();
        double height = layoutPreferences.getSceneHeight();
        // Also stores the scene in the field that getMainScene returns.
        mainScene = viewLoader.loadScene(mainPane, width, height);
        // Ties the layout's root width to the pane's width, so column three's derived width
        // follows window resizes.
        layoutService.rootWindowPrefWidth().bind(mainPane.widthProperty());
        // Every size change updates the preferences object directly; whether it is saved depends
        // on the preferences store.
        mainScene.widthProperty().addListener((observable, oldValue, newValue)
                -> layoutPreferences.setSceneWidth(newValue.doubleValue()));
        mainScene.heightProperty().addListener((observable, oldValue, newValue)
                -> layoutPreferences.setSceneHeight(newValue.doubleValue()));
        
        stylesheetService.bindStylesheets(mainScene.getStylesheets());
        return mainScene;
    }

    private void initializeSequencer() {
        partModeSequencer.initialize();
    }

    private void loadLastProject() {
        projectLoader.loadLastProject();
    }

}
