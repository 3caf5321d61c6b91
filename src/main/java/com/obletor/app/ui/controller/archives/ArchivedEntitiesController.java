/*
 * Keeps a pane of archived-entity rows in step with a collection of project entities, and switches
 * between that pane and an empty-state message. Subclasses supply the full entity list and a row
 * view for each entity. They register per-entity listeners through setupArchiveHandler and forward
 * map changes to handleComponentChange. Each change adds or removes a row, then recounts the
 * archived entities into archivedEntityCount, which drives the visibility bindings.
 */
package com.obletor.app.ui.controller.archives;

import com.obletor.app.model.entity.ProjectEntity;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.MapChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public abstract class ArchivedEntitiesController<T extends ProjectEntity> {

    /**
     * Holds the number of entities now archived: zero shows the empty message, and any other value
     * shows the pane.
     */
    protected final IntegerProperty archivedEntityCount = new SimpleIntegerProperty();

    @FXML protected Label noArchivedEntitiesMessage;
    @FXML protected VBox archivedPane;

    protected void setupEmptyViewHandling() {
        // Recounts first so the bindings start from the current state rather than the property's
        // initial 0.
        updateArchivedCount();
        BooleanBinding empty = Bindings.equal(0, archivedEntityCount);
        noArchivedEntitiesMessage.visibleProperty().bind(empty);
        noArchivedEntitiesMessage.managedProperty().bind(empty);
        archivedPane.visibleProperty().bind(Bindings.not(empty));
        archivedPane.managedProperty().bind(Bindings.not(empty));
    }

    protected void setupArchiveHandler(T entity) {
        entity.archivedProperty().addListener((ob, ov, nv) -> handleArchiveChange(entity, nv));
    }

    /**
     * A true value adds a row and a false value removes the row whose node id matches the entity
     * id. Either way the count is recomputed from the whole list.
     */
    protected void handleArchiveChange(T entity, Boolean nv) {
        if (nv) {
            addArchivedEntity(entity);
        } else {
            removeArchivedEntity(entity);
        }
        updateArchivedCount();
    }

    protected void handleComponentChange(MapChangeListener.Change<? extends String, ? extends T> change) {
        // A replaced key reports both a removal and an addition, so the old row is removed before
        // the new one is added.
        if (change.wasRemoved()) {
            removeArchivedEntity(change.getValueRemoved());
        }
        if (change.wasAdded()) {
            T entity = change.getValueAdded();
            addArchivedEntity(entity);
        }
        updateArchivedCount();
    }

    protected void updateArchivedCount() {
        updateArchivedCount(getEntityList());
    }

    /**
     * Counts by scanning every entity: three entities with two archived gives 2, and an empty list
     * gives 0.
     */
    protected void updateArchivedCount(List<? extends ProjectEntity> entities) {
        int count = 0;
        for (ProjectEntity entity : entities) {
            if (entity.isArchived()) {
                count += 1;
            }
        }
        archivedEntityCount.set(count);
    }

    protected void addArchivedEntity(T entity) {
        Node node = loadArchivedComponentView(entity);
        archivedPane.getChildren().add(node);
    }

    protected void removeArchivedEntity(T entity) {
        // The node built by loadArchivedComponentView must carry the entity's id as its node id,
        // or this lookup cannot find the row.
        Node node = archivedPane.lookup("#" + entity.getId());
        archivedPane.getChildren().remove(node);
    }

    /** Returns all entities whose archived state is tracked. */
    abstract protected List<? extends T> getEntityList();

    /**
     * Builds the row node for one entity. It is called on every add.
     */
    abstract protected Node loadArchivedComponentView(T entity);
}
