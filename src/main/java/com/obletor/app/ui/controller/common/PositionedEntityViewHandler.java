/*
 * Keeps a pane's children in step with an observable map of positioned project entities. Map
 * additions and removals add or remove entity views, and each added entity's archived flag also
 * hides or restores its view. Views are inserted in ascending position order: each child's user
 * data is read as its entity, and each view root is found by the entity id.
 */
package com.obletor.app.ui.controller.common;

import com.obletor.app.model.entity.PositionedEntity;
import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.ui.view.loader.EntityView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class PositionedEntityViewHandler<T extends ProjectEntity & PositionedEntity>
        implements MapChangeListener<String, T> {

    private final Pane vbox;
    private final Function<T, EntityView> viewSupplier;
    /**
     * The entities hold only weak listeners, so these strong references keep each lambda alive
     * while this handler lives; without them the listeners could be collected and archiving would
     * stop updating the pane.
     */
    private final List<ChangeListener<Boolean>> strongReferences = new CopyOnWriteArrayList<>();

    public PositionedEntityViewHandler(Pane vbox, Function<T, EntityView> viewSupplier) {
        this.vbox = vbox;
        this.viewSupplier = viewSupplier;
    }

    //================================================================================================================
    /// PositionedEntityViewHandler MapChangeListener Implementation:
    //================================================================================================================

    @Override
    public void onChanged(Change<? extends String, ? extends T> change) {
        // Removal runs before addition, so replacing the value under an existing key swaps the old
        // view for the new one.
        if (change.wasRemoved()) {
            T removeEntity = change.getValueRemoved();
            remove(removeEntity);
        }
        if (change.wasAdded()) {
            T addedEntity = change.getValueAdded();
            if (!addedEntity.isArchived()) {
                add(addedEntity);
            }
            // The listener is attached to archived entities too, so unarchiving one later brings
            // its view back.
            setupArchivedListener(addedEntity);
        }
    }

    public void setupArchivedListener(T projectEntity) {
        ChangeListener<Boolean> archivedListener =
                (observable, oldValue, newValue) -> handleArchiving(projectEntity, newValue);
        strongReferences.add(archivedListener);
        projectEntity.archivedProperty().addListener(new WeakChangeListener<>(archivedListener));
    }

    private void handleArchiving(T projectEntity, Boolean archived) {
        if (archived) {
            remove(projectEntity);
        } else {
            add(projectEntity);
        }
    }

    public void add(T addedProjectEntity) {
        EntityView entityView = viewSupplier.apply(addedProjectEntity);
        ObservableList<Node> currentViews = vbox.getChildren();

        // Insert new entity view at proper position:
        int position = 0;
        // Counts the views whose position is less than or equal to the new one, stopping at the
        // first greater one, so equal positions keep insertion order. For example, existing
        // positions 1, 3, 5 and a new 3 give index 2.
        for (Node view : currentViews) {
            PositionedEntity entity = (PositionedEntity) view.getUserData();
            if (addedProjectEntity.getPosition() < entity.getPosition()) {
                break;
            }
            position++;
        }
        currentViews.add(position, entityView.getRoot());
    }

    public void remove(T projectEntity) {
        String entityId = projectEntity.getId();
        // Relies on the view root's id being the entity id; the lookup searches the pane and its
        // descendants.
        Node node = vbox.lookup("#" + entityId);
        vbox.getChildren().remove(node);
    }
}
