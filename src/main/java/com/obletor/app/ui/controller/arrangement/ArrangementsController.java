/*
 * Keeps a combo box of the current project's non-archived owner and remote arrangements in step
 * with the project model, and shows the selected arrangement's view in a border pane. When the
 * current project changes, the old project's list is torn down. The new project's owner
 * arrangements and each remote arrangements collection are then listed, with map listeners
 * attached so later additions and removals reach the list. Each listed arrangement also gets an
 * archived-flag listener that removes or re-adds its item. Changing the selection clears view
 * listeners on the arrangement being left and loads a fresh view for the new one.
 */
package com.obletor.app.ui.controller.arrangement;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectArrangements;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.ListItem;
import com.obletor.app.ui.view.util.StageControl;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.BorderPane;

/**
 * Controller for managing owner and remote arrangements.
 */
@Singleton
@SuppressWarnings("PMD.AccessorMethodGeneration")
public class ArrangementsController extends StageController {

    @FXML
    private ComboBox<ListItem<? extends Arrangement<?>>> arrangementComboBox;

    @FXML
    private BorderPane arrangementPane;

    @FXML
    private Button createArrangement;

    /**
     * Backing list of the combo box; items are always matched to arrangements by id, never by
     * object identity.
     */
    private final ObservableList<ListItem<? extends Arrangement<?>>> arrangementList =
            FXCollections.observableArrayList();

    private final ProjectViewLoader viewLoader;
    private final CurrentProject currentProject;

    // Separate listeners for owner and remote arrangement maps
    private final MapChangeListener<String, OwnerArrangement> ownerViewListener =
            this::handleArrangementChange;
    /**
     * Kept in fields so the same listener instance is registered on the owner map and on every
     * remote arrangements map.
     */
    private final MapChangeListener<String, RemoteArrangement> remoteViewListener =
            this::handleArrangementChange;
    /**
     * Held in a field so forceNameUpdateInComboBox can detach and re-attach this exact instance.
     */
    private final ChangeListener<ListItem<? extends Arrangement<?>>> arrangementSelectionListener =
            (observable, oldValue, newValue) -> handleSelection(oldValue, newValue);

    @Inject
    public ArrangementsController(ProjectViewLoader viewLoader,
                                  CurrentProject currentProject,
                                  StageControl stageControl) {
        super(stageControl);
        this.viewLoader = viewLoader;
        this.currentProject = currentProject;
    }

    /**
     * Further customization of the JavaFX controls.
     */
    public void initialize() {
        // Runs after FXML injection, so the combo box and pane fields are set by now.
        arrangementComboBox.setItems(arrangementList);
        arrangementComboBox.valueProperty()
                .addListener(arrangementSelectionListener);
        // Either Optional may be empty; the old project is cleared before the new one is loaded,
        // so the list never mixes arrangements of two projects.
        currentProject.addProjectChangeListener((oldProject, newProject) -> {
            oldProject.ifPresent(this::clearAudioProject);
            newProject.ifPresent(this::setAudioProject);
        });
    }

    private void handleSelection(ListItem<? extends Arrangement<?>> previousItem,
                                 ListItem<? extends Arrangement<?>> selectedItem) {
        // Each selection loads a new view in showContent, so the view listeners of the arrangement
        // being left are cleared first; oldValue is null on the first selection.
        if (previousItem != null) {
            previousItem.getItem().clearViewListeners();
        }

        // A null selection, as after clearSelection, clears listeners but leaves the pane content
        // as it is.
        if (selectedItem != null) {
            showContent(selectedItem.getItem());
        }
    }

    /**
     * FXML handler for creating owner arrangements.
     *
     * @return {@link OwnerArrangement} that was created
     */
    @FXML
    public OwnerArrangement createArrangement() {
        OwnerArrangements arrangements = currentProject.getCurrentProject()
                .getOwnerArrangements();
        OwnerArrangement arrangement = arrangements.createOwnerArrangement();
        // Selects only if an item with the new arrangement's id is already in arrangementList;
        // otherwise the selection stays unchanged.
        selectArrangement(arrangement);
        return arrangement;
    }

    /**
     * Selects the first item with a matching id; the selection change fires
     * arrangementSelectionListener, which loads and shows the view.
     */
    private void selectArrangement(Arrangement<?> arrangement) {
        arrangementList.stream()
                .filter(item -> item.getId().equals(arrangement.getId()))
                .findFirst()
                .ifPresent(item -> arrangementComboBox.getSelectionModel().select(item));
    }

    private void clearAudioProject(AudioProject project) {
        // View listeners are cleared on every listed arrangement, not just the selected one,
        // before the list is emptied.
        arrangementList.forEach(listItem -> listItem.getItem().clearViewListeners());
        // Clearing the selection before emptying the list makes handleSelection see a null new
        // value, so no view is loaded for a project being left.
        arrangementComboBox.getSelectionModel().clearSelection();
        arrangementList.clear();
        arrangementPane.setCenter(null);
    }

    private void setAudioProject(AudioProject project) {
        // Take all current arrangements and store
        ProjectArrangements projectArrangements = project.getProjectArrangements();

        // The owner map listener is attached before the existing arrangements are listed.
        OwnerArrangements ownerArrangements = projectArrangements.getOwnerArrangements();
        ownerArrangements.addViewListener(ownerViewListener);
        for (OwnerArrangement arrangement : ownerArrangements.getArrangementList()) {
            setupArrangement(arrangement);
        }

        // Each remote arrangements collection present now gets the shared remote listener and has
        // its arrangements listed.
        for (RemoteArrangements remoteArrangements : projectArrangements.getAllRemoteArrangements()) {
            remoteArrangements.addViewListener(remoteViewListener);
            for (RemoteArrangement arrangement : remoteArrangements.getArrangementList()) {
                setupArrangement(arrangement);
            }
        }

        // Listen to remote arrangements that are added later
        project.addProjectArrangementsListener(change -> {
            // For a newly added collection only the view listener is attached; its current
            // arrangements are not passed to setupArrangement here.
            if (change.wasAdded()) {
                RemoteArrangements remoteArrangements = change.getValueAdded();
                remoteArrangements.addViewListener(remoteViewListener);
            }
            // On removal, each arrangement of the removed collection is dropped from the list by
            // id.
            if (change.wasRemoved()) {
                for (RemoteArrangement arrangement : change.getValueRemoved().getArrangementList()) {
                    removeArrangement(arrangement);
                }
            }
        });
    }

    private void setupArrangement(Arrangement<? extends ArrangementStep> arrangement) {
        // The archived listener is attached even to archived arrangements, so unarchiving one
        // later lists it.
        setupArchivedHandler(arrangement);
        // Only show arrangements that are not archived
        if (!arrangement.isArchived()) {
            addArrangement(arrangement);
        }
    }

    private void setupArchivedHandler(Arrangement<? extends ArrangementStep> arrangement) {
        // newValue true means the arrangement was archived and its item is removed by id; false
        // appends a new item for it.
        arrangement.archivedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                removeArrangement(arrangement);
            } else {
                addArrangement(arrangement);
            }
        });
    }

    private void showContent(Arrangement<? extends ArrangementStep> arrangement) {
        ViewResource<BorderPane, ? extends AbstractArrangementController> arrangementView = null;
        // The loadView overload is chosen by the runtime type; the loaded root is then given the
        // arrangement's id.
        if (arrangement instanceof OwnerArrangement) {
            arrangementView = viewLoader.loadView((OwnerArrangement) arrangement);
        }
        if (arrangement instanceof RemoteArrangement) {
            arrangementView = viewLoader.loadView((RemoteArrangement) arrangement);
        }
        BorderPane root = arrangementView.getRoot();
        root.setId(arrangement.getId());
        arrangementPane.setCenter(root);
    }

    /**
     * A new ListItem is built on every add, so re-adding after unarchiving gives a fresh item; its
     * name listener keeps the combo box text current after renames.
     */
    private void addArrangement(Arrangement<? extends ArrangementStep> arrangement) {
        ListItem<Arrangement<? extends ArrangementStep>> listItem =
                new ListItem<>(arrangement);
        listItem.nameProperty().addListener((observable, oldValue, newValue) -> {
            forceNameUpdateInComboBox(listItem);
        });
        // Inserting at index size() appends, so items appear in the order they were added.
        arrangementList.add(arrangementList.size(), listItem);
        // When nothing is selected, for example the first arrangement of a newly loaded project,
        // the added arrangement becomes the selection.
        if (arrangementComboBox.getSelectionModel().getSelectedItem() == null) {
            selectArrangement(arrangement);
        }
    }

    private void removeArrangement(Arrangement<? extends ArrangementStep> arrangement) {
        // removeIf drops every item with the matching id, then the first remaining item is
        // selected.
        arrangementList.removeIf(item -> item.getId().equals(arrangement.getId()));
        arrangementComboBox.getSelectionModel().select(0);

        // With no arrangements left the content pane is emptied.
        if (arrangementList.size() == 0) {
            arrangementPane.setCenter(null);
        }
    }

    /**
     * Removal is handled before addition, so for a replaced map entry, where wasRemoved and
     * wasAdded are both true, the old item goes before the new one is listed.
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    private void handleArrangementChange(MapChangeListener.Change<? extends String, ? extends Arrangement<?>> change) {
        if (change.wasRemoved()) {
            remove(change);
        }

        if (change.wasAdded()) {
            add(change);
        }
    }

    /**
     * Unlike setupArrangement, this lists the added arrangement whatever its archived flag, after
     * attaching its archived listener.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void add(MapChangeListener.Change<? extends String, ? extends Arrangement<?>> change) {
        Arrangement<?> addedArrangement = change.getValueAdded();
        setupArchivedHandler((Arrangement<? extends ArrangementStep>) addedArrangement);
        addArrangement((Arrangement<ArrangementStep>) addedArrangement);
    }

    private void remove(MapChangeListener.Change<? extends String, ? extends Arrangement<?>> change) {
        removeArrangement(change.getValueRemoved());
    }

    /**
     * The selection listener is detached while the item is replaced, so a rename does not clear
     * view listeners or reload the view; the selected index is read first and reselected
     * afterwards.
     */
    private void forceNameUpdateInComboBox(ListItem<? extends Arrangement<?>> item) {
        arrangementComboBox.valueProperty().removeListener(arrangementSelectionListener);
        int selectedIndex = arrangementComboBox.getSelectionModel().getSelectedIndex();

        // indexOf finds the item's current position, so the same slot is written back.
        int index = arrangementList.indexOf(item);
        // Setting the same item again forces the combo box to redraw its name
        // while preserving its index
        arrangementList.set(index, item);
        arrangementComboBox.getSelectionModel().select(selectedIndex);

        // Re-attach the selection listener once the list update is done
        arrangementComboBox.valueProperty().addListener(arrangementSelectionListener);
    }
}
