/*
 * Loads FXML views from the classpath and returns each root node with its controller, either as a
 * plain view or as a view that can be given its own stage. Both public methods go through
 * loadView. loadView finds the file with loadResource and has the Guice injector build the
 * controllers. Any failure, including a missing file, ends in a ResourceLoaderException that names
 * the resource.
 */
package com.obletor.app.ui.view.loader;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.services.StylesheetService;

import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice scope gives one instance per injector, so all callers share the same injector and
 * stylesheet service.
 */
@Singleton
public class ResourceLoader {

    private final StylesheetService stylesheetService;
    private final Injector injector;

    private static final Logger LOG = LoggerFactory.getLogger(ResourceLoader.class);

    @Inject
    public ResourceLoader(StylesheetService stylesheetService, Injector injector) {
        this.stylesheetService = stylesheetService;
        this.injector = injector;
    }

    /**
     * The casts are unchecked and N and C are not verified here. A mismatch with the FXML's real
     * root or controller type shows up as a ClassCastException where the caller uses the result.
     */
    public <N extends Node, C> ViewResource<N, C> load(String resourceName) {
        BaseResource<Node, Object> loadResult = loadView(resourceName);
        return new ViewResource<>((N) loadResult.getRoot(), (C) loadResult.getController());
    }

    public <N extends Parent, C extends StageController> StageViewResource<N, C> loadStage(String resourceName) {
        BaseResource<Node, Object> loadResult = loadView(resourceName);
        return new StageViewResource<>((N) loadResult.getRoot(), (C) loadResult.getController(), stylesheetService);
    }

    private BaseResource<Node, Object> loadView(String resourceName) {
        URL resource;
        try {
            resource = loadResource(resourceName);
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(resource);
            // Controllers named in the FXML are created through Guice, so their injected
            // dependencies are in place before FXMLLoader fills their FXML fields.
            fxmlLoader.setControllerFactory(injector::getInstance);
            Node node = fxmlLoader.load();
            Object controller = fxmlLoader.getController();
            return new BaseResource<>(node, controller);
        } catch (Exception e) {
            String msg = String.format("Could not load fxml resource '%s'", resourceName);
            LOG.error(msg, e);
            throw new ResourceLoaderException(msg, e);
        }
    }

    private URL loadResource(String resourceName) {
        // Names that begin with a slash resolve from the classpath root. Other names resolve
        // relative to this class's package.
        URL resource = getClass().getResource(resourceName);
        if (resource == null) {
            String msg = String.format("Could not find resource '%s'", resourceName);
            LOG.error(msg);
            throw new ResourceLoaderException(msg);
        }
        return resource;
    }
}
