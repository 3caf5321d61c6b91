/*
 * Lists the archived owner parts of a project, using the base class's archived-entity handling.
 * setProjectParts registers a map listener, adds the parts already archived, wires an archive
 * handler to each part, then refreshes the count and empty-view handling. cleanup removes that
 * listener and therefore needs setProjectParts to have run first.
 */
package com.obletor.app.ui.controller.parts;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectParts;
import com.obletor.app.ui.controller.archives.ArchivedEntitiesController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import java.util.List;

import javafx.collections.MapChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class ArchivedPartsController extends ArchivedEntitiesController<Part> {

    private final ProjectViewLoader viewLoader;
    /**
     * Held in a field so that cleanup removes exactly the listener instance that was added.
     */
    private final MapChangeListener<String, OwnerPart> partChangeListener = this::handleComponentChange;

    private OwnerParts ownerParts;

    @Inject
    public ArchivedPartsController(Injector injector) {
        viewLoader = injector.getInstance(ProjectViewLoader.class);
    }

    public void setProjectParts(ProjectParts projectParts) {
        ownerParts = projectParts.getOwnerParts();
        ownerParts.addViewListener(partChangeListener);

        for (Part part : ownerParts.getParts()) {
            if (part.isArchived()) {
                addArchivedEntity(part);
            }
            // Each part gets a handler, not only the ones archived now.
            setupArchiveHandler(part);
        }
        updateArchivedCount();
        setupEmptyViewHandling();
    }

    public void cleanup() {
        ownerParts.removeViewListener(partChangeListener);
    }

    @Override
    protected Node loadArchivedComponentView(Part part) {
        // Each entry view comes from the project view loader, and only its root node goes into the
        // list.
        ViewResource<Pane, ArchivedPartController> archivedView = viewLoader.loadArchivedPartView(part);
        return archivedView.getRoot();
    }

    @Override
    protected List<? extends Part> getEntityList() {
        return ownerParts.getParts();
    }
}
