/*
 * Lists archived arrangements. setOwnerArrangements registers a map listener on the arrangement
 * collection and adds a row for each arrangement already archived. It also puts an archive
 * listener on every arrangement present at that moment and turns on the empty-view bindings. Row
 * views come from the ProjectViewLoader, and cleanup removes the map listener again.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.ui.controller.archives.ArchivedEntitiesController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;

import java.util.List;

import javafx.collections.MapChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class ArchivedArrangementsController extends ArchivedEntitiesController<OwnerArrangement> {

    private final ProjectViewLoader viewLoader;
    /**
     * Held in a field so cleanup removes the same listener instance that was added.
     */
    private final MapChangeListener<String, OwnerArrangement> arrangementChangeListener =
            change -> handleComponentChange(change);

    private OwnerArrangements arrangements;

    @Inject
    public ArchivedArrangementsController(Injector injector) {
        viewLoader = injector.getInstance(ProjectViewLoader.class);
    }

    public void setOwnerArrangements(OwnerArrangements arrangements) {
        // Must be called before the view is used, since getEntityList and cleanup dereference
        // arrangements.
        this.arrangements = arrangements;
        this.arrangements.addProjectListener(arrangementChangeListener);

        for (OwnerArrangement arrangement : arrangements.getArrangementList()) {
            if (arrangement.isArchived()) {
                addArchivedEntity(arrangement);
            }
            setupArchiveHandler(arrangement);
        }
        updateArchivedCount();
        setupEmptyViewHandling();
    }

    @Override
    protected Node loadArchivedComponentView(OwnerArrangement entity) {
        ViewResource<Pane, ArchivedArrangementController> archivedView =
                viewLoader.loadArchivedArrangementView(entity);
        return archivedView.getRoot();
    }

    @Override
    protected List<OwnerArrangement> getEntityList() {
        return arrangements.getArrangementList();
    }

    public void cleanup() {
        // Called from the archives window's done before it closes, so later changes to the
        // arrangement collection no longer reach this list.
        arrangements.removeListener(arrangementChangeListener);
    }
}
