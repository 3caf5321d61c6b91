package com.obletor.app.ui.view.loader;

import com.google.inject.Inject;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.view.scene.MainScene;
import com.obletor.app.ui.view.util.StageControl;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Entry point for loading FXML views, stages and modal stages, and for showing Wave file dialogs.
 */
public class BaseViewLoader {

    private final ResourceLoader resourceLoader;
    private final Map<String, StageViewResource<? extends Node, ? extends StageController>> stageCache;
    private final WindowsService windowService;

    @Inject
    public BaseViewLoader(ResourceLoader resourceLoader, WindowsService windowService) {
        this.stageCache = new ConcurrentHashMap<>();
        this.resourceLoader = resourceLoader;
        this.windowService = windowService;
    }

    /**
     * Loads an FXML view and returns its view resource with root node and controller.
     */
    public <N extends Node, C> ViewResource<N, C> loadFxmlView(String resourceName) {
        // The cast is unchecked and the type arguments come from the caller. A mismatch shows up
        // as ClassCastException where the root or controller is used, not here.
        return (ViewResource<N, C>) resourceLoader.load(resourceName);
    }

    /**
     * Loads an FXML view into a stage and returns its view resource with root node, stage and controller.
     */
    public <N extends Parent, C extends StageController> StageViewResource<N, C> loadFxmlStageView(String resourceName) {
        return resourceLoader.loadStage(resourceName);
    }

    /**
     * Loads an FXML view into a modal stage, reusing the cached one for the same resource,
     * and returns its view resource with root node, stage and controller.
     */
    public <N extends Parent, C extends StageController> StageViewResource<N, C> loadFxmlCacheableStage(String resourceName) {
        // Keyed by resource name. Every later call returns the same stage view, with the same
        // controller and state, and its owner stays the primary window seen at first load.
        StageViewResource<N, C> stageView = (StageViewResource<N, C>)stageCache.get(resourceName);
        if (stageView == null) {
            stageView = loadFxmlModal(resourceName);
            stageCache.put(resourceName, stageView);
        }
        return stageView;
    }

    /**
     * Loads an FXML view into a modal stage and returns its view resource with root node, stage and controller.
     */
    public <N extends Parent, C extends StageController> StageViewResource<N, C> loadFxmlModal(String resourceName) {
        // The primary window becomes the owner of the modal stage.
        return loadFxmlModal(resourceName, windowService.getPrimaryWindow());
    }

    /**
     * Loads an FXML view into a modal stage and returns its view resource with root node, stage and controller.
     */
    public <C extends StageController, N extends Parent> StageViewResource<N, C> loadFxmlModal(String resourceName, Stage stage) {
        // The stage must already have a scene, because its window becomes the owner.
        return loadFxmlModal(resourceName, stage.getScene().getWindow());
    }

    private <N extends Parent, C extends StageController> StageViewResource<N, C> loadFxmlModal(String resourceName, Window parentWindow) {
        StageViewResource<N, C> stageView = resourceLoader.loadStage(resourceName);
        // The stage is prepared with its owner window before the caller gets it.
        stageView.initModalStage(parentWindow);
        return stageView;
    }

    /**
     * Loads an Node view and returns its ui node excluding controller.
     */
    public Node loadView(String resourceName) {
        // The controller is discarded. Use loadFxmlView when it is needed.
        return this.<Node, Object>loadFxmlView(resourceName).getRoot();
    }

    /**
     * Loads a scene with the given node and size.
     */
    public MainScene loadScene(Parent root, double width, double height) {
        Scene scene = new Scene(root, width, height);
        return new MainScene(scene);
    }

    public void loadAndShowFxmlModal(String resourceName) {
        StageViewResource<Parent, StageController> view = loadFxmlModal(resourceName);
        StageController controller = view.getController();
        controller.getStageControl().showAndWait();
    }

    public void loadAndShowFxmlModal(String resourceName, Stage stage) {
        StageViewResource<Parent, StageController> view = loadFxmlModal(resourceName, stage);
        StageController controller = view.getController();
        controller.getStageControl().showAndWait();
    }

    public void loadAndShowFxmlStage(String resourceName) {
        loadAndShowFxmlStage(resourceName, false);
    }

    public void loadAndShowFxmlStage(String resourceName, boolean alwaysOnTop) {
        StageViewResource<Parent, StageController> view = resourceLoader.loadStage(resourceName);
        // Unlike loadFxmlModal, no owner window is passed here.
        view.initModalStage();

        StageController controller = view.getController();
        StageControl stageControl = controller.getStageControl();
        stageControl.setAlwaysOnTop(alwaysOnTop);
        stageControl.showAndWait();
    }

    public File showOpenDialog(Node node, String initialDirectory, String initialFileName) {
        FileChooser fileChooser = setupFileChooser(initialDirectory, initialFileName);
        // The node must be in a scene whose window is a Stage; otherwise this line throws.
        Stage primaryStage = (Stage)node.getScene().getWindow();
        // Returns null when the dialog is cancelled.
        return fileChooser.showOpenDialog(primaryStage);
    }

    public File showSaveDialog(Node node, String initialDirectory, String initialFileName) {
        FileChooser fileChooser = setupFileChooser(initialDirectory, initialFileName);
        Stage primaryStage = (Stage)node.getScene().getWindow();
        return fileChooser.showSaveDialog(primaryStage);
    }

    private FileChooser setupFileChooser(final String initialDirectory, final String initialFileName) {
        final FileChooser fileChooser = new FileChooser();
        // initialDirectory must not be null, since the File constructor throws
        // NullPointerException.
        fileChooser.setInitialDirectory(new File(initialDirectory));
        fileChooser.setInitialFileName(initialFileName);

        // The Wave filter is the only one offered.
        FileChooser.ExtensionFilter extensions = new FileChooser.ExtensionFilter("Wave (*.wav)", "*.wav");
        fileChooser.getExtensionFilters().add(extensions);
        return fileChooser;
    }

}
