/*
 * Builds one grid row of part headers for a single parts collection, one column per part that is
 * not archived. setParts stores the collection, registers listeners on the parts and on the
 * collection, then does the first load. After that, adding or removing a part and archiving or
 * restoring one all lead to loadPartHeaders, which rebuilds the whole row. Each header's width
 * follows the part length times the layout's display ratio, and its height follows the shared part
 * header height.
 */
package com.obletor.app.ui.controller.overview;

import com.google.inject.Inject;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.part.Parts;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.overview.OverviewViewLoader;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class OverviewPartHeadersGroupController {
    @FXML
    private GridPane root;

    private final OverviewViewLoader overviewViewLoader;
    private final OverviewLayout overviewLayout;
    /**
     * One listener instance is shared by every part. The controller holds it in a field, which
     * keeps it alive for the weak wrappers registered on each part.
     */
    private final ChangeListener<Boolean> archivedListener
            = (observable, oldValue, newValue) -> loadPartHeaders();
    private Parts<?> parts;

    @Inject
    public OverviewPartHeadersGroupController(OverviewViewLoader overviewViewLoader,
                                              OverviewLayout overviewLayout) {
        this.overviewViewLoader = overviewViewLoader;
        this.overviewLayout = overviewLayout;
    }

    public void setParts(Parts<?> parts) {
        this.parts = parts;
        setupListeners();
        loadPartHeaders();
    }

    private void setupListeners() {
        this.parts.getParts().forEach(this::setupPartChangeListener);

        // A removed part gets no special handling because the row is rebuilt from the current
        // collection on every change.
        this.parts.addViewListener(change -> {
            if (change.wasAdded()) {
                setupPartChangeListener(change.getValueAdded());
            }
            loadPartHeaders();
        });
    }

    private void setupPartChangeListener(Part part) {
        // The weak wrapper lets a part outlive this controller without keeping it reachable
        // through the listener.
        part.archivedProperty().addListener(new WeakChangeListener<>(archivedListener));
    }

    private void loadPartHeaders() {
        // The row is cleared first so a rebuild never stacks new headers on top of old ones.
        root.getChildren().clear();
        AtomicInteger column = new AtomicInteger();

        // Columns are counted only over the parts that pass the filter, so archived parts leave no
        // gaps. For example, parts at positions 3, 1 and 2, with 2 archived, put position 1 in
        // column 0 and position 3 in column 1.
        parts.getParts().stream()
                .filter(part -> !part.isArchived())
                .sorted(Comparator.comparingInt(Part::getPosition))
                .forEach(part -> addPartHeading(part, column.getAndIncrement()));
    }

    private void addPartHeading(Part part, int position) {
        ViewResource<BorderPane, OverviewPartHeaderController> overviewPartView
                = overviewViewLoader.loadOverviewPartView(part);

        Pane partHeader = overviewPartView.getRoot();
        partHeader.setId(part.getId());
        IntegerProperty length = part.length();

        OverviewPartHeaderController partController = overviewPartView.getController();
        // The binding tracks changes to both the length and the ratio. A length of 100 and a ratio
        // of 0.5 give a preferred width of 50.
        partController.prefWidthProperty().bind(Bindings.multiply(length, overviewLayout.audioDisplayRatioProperty()));

        partHeader.prefHeightProperty().bind(overviewLayout.partHeaderPrefHeightProperty());
        partHeader.minHeightProperty().bind(overviewLayout.partHeaderPrefHeightProperty());

        root.add(partHeader, position, 0);
    }
}
