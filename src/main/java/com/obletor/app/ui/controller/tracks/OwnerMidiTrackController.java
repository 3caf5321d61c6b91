/*
 * Connects one owner MIDI track to its row: the edit toggle, the edit animation, an embedded
 * editor for the current track part, save and cancel buttons, and a keep toggle for the current
 * take. The track's editing property drives the toggle, the visibility of the edit display and the
 * editor view. Switching editing on starts an edit of the current take, and switching it off
 * captures the editor's result back into a take. A private current-part property reloads the
 * editor whenever the part changes, and take changes are rebound on the JavaFX thread.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPartEditor;
import com.obletor.app.ui.custom.MidiAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.midi.EditMidiDisplay;
import com.obletor.app.ui.view.midi.MidiDisplayInjectory;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class OwnerMidiTrackController
        extends AbstractMidiTrackController<OwnerMidiTrack, OwnerMidiTrackPart, OwnerMidiTake>
{
    /**
     * Set from the track in setOwnerMidiTrack and setCurrentLocations. Setting the same part again
     * fires no change, so the editor is not reloaded.
     */
    private final ObjectProperty<OwnerMidiTrackPart> currentTrackPart = new SimpleObjectProperty<>();

    @FXML
    private ToggleButton edit;
    @FXML
    private StackPane editDisplay;
    @FXML
    private MidiAnimationPane editAnimation;
    @FXML
    private StackPane editorView;
    @FXML
    private ToggleButton currentTakeKeep;
    @FXML
    private MenuButton takeMenu;
    @FXML
    public Button saveChanges;
    @FXML
    public Button cancelChanges;

    private OwnerMidiTrack ownerMidiTrack;
    private final LayoutService layoutService;
    private final MidiDisplayInjectory midiDisplayInjectory;
    private EditMidiDisplay editMidiDisplay;

    @Inject
    public OwnerMidiTrackController(CurrentProject currentProject,
                                   ProjectViewLoader viewLoader,
                                   LayoutService layoutService,
                                   MidiDisplayInjectory midiDisplayInjectory,
                                   JavaFxRunner javaFxRunner)
    {
        super(currentProject, viewLoader, javaFxRunner);
        this.layoutService = layoutService;
        this.midiDisplayInjectory = midiDisplayInjectory;
    }

    public void setOwnerMidiTrack(OwnerMidiTrack track)
    {
        super.setTrack(track);

        // Added before the bindings so every later change of the editing flag, including one made
        // through the bidirectionally bound toggle, reaches the current track part.
        track.editingProperty().addListener((observable, oldValue, editing)->handleEditingSwitch(editing));

        editDisplay.visibleProperty().bind(track.editingProperty());
        editAnimation.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
        // Must be created before the initial part is set below, because loadTrackPartEditor hands
        // this display to the part's editor.
        editMidiDisplay = midiDisplayInjectory.createEditMidiDisplay(editAnimation);
        edit.selectedProperty().bindBidirectional(track.editingProperty());

        ownerMidiTrack = track;

        editorView.visibleProperty().bind(track.editingProperty());

        currentTrackPart.addListener((observable, oldTrackPart, newTrackPart) ->
        {
            // The old editor's view is removed and its display detached before the new part's
            // editor is loaded, so only one editor is shown and drawing at a time. A null new part
            // leaves the view empty.
            editorView.getChildren().clear();
            if (oldTrackPart != null)
            {
                oldTrackPart.getTrackPartEditor().clearTakeDisplayInterface();
            }
            if (newTrackPart != null)
            {
                loadTrackPartEditor(newTrackPart);
            }
        });

        // Runs after the listener is attached, so an existing current part loads its editor right
        // away.
        track.getCurrentTrackPartOptionally().ifPresent(currentTrackPart::set);
    }

    private void handleEditingSwitch(boolean editing)
    {
        OwnerMidiTrackPart trackPart = currentTrackPart.get();

        // Does nothing when the track has no current part, so toggling edit then has no effect on
        // the model.
        if(trackPart != null)
        {
            handleEditingSwitch(trackPart, editing);
        }
    }

    private void handleEditingSwitch(OwnerMidiTrackPart trackPart, Boolean enabled)
    {
        if (enabled)
        {
            trackPart.editCurrentTake();

        } else
        {
            // Turning editing off commits the editor's content as a take rather than discarding
            // it. Discarding is done only by cancelChanges.
            trackPart.captureMidiTakeFromEditor();
        }
    }

    @Override
    public void setCurrentLocations()
    {
        super.setCurrentLocations();
        // The part is cleared to null when the track has none, which makes the listener empty the
        // editor view.
        track.getCurrentTrackPartOptionally().ifPresentOrElse(currentTrackPart::set, () -> currentTrackPart.set(null));
    }

    @FXML
    public void deleteTrack()
    {
        viewLoader.loadTrackDeleteView(ownerMidiTrack);
    }

    @FXML
    public void editTrack()
    {
        viewLoader.loadEditView(ownerMidiTrack);
    }

    @FXML
    public void copyTake()
    {
        ownerMidiTrack.getCurrentTakeOptionally().ifPresent(viewLoader::loadTakeCopyView);
    }

    @Override
    public void setCurrentTake(OwnerMidiTake oldTake, OwnerMidiTake newTake)
    {
        javaFxRunner.runOnJfxThread(()->
        {
            bindCurrentTake(oldTake, newTake);
            bindKeepStatus(oldTake, newTake);
        });
    }

    public void saveChanges()
    {
        // Acts on the part whose editor is shown. These buttons are visible only while that editor
        // reports modifications.
        OwnerMidiTrackPart trackPart = currentTrackPart.get();
        trackPart.captureMidiTakeFromEditor();
    }

    public void cancelChanges()
    {
        OwnerMidiTrackPart trackPart = currentTrackPart.get();
        trackPart.cancelEditorChanges();
    }

    private void loadTrackPartEditor(OwnerMidiTrackPart midiTrackPart)
    {
        OwnerMidiTrackPartEditor trackPartEditor = midiTrackPart.getTrackPartEditor();
        BooleanProperty modifiedProperty = trackPartEditor.modifiedProperty();

        // Binding again replaces the binding from the previous part's editor, so the buttons
        // follow only the current editor's modified flag.
        bindVisibility(saveChanges, modifiedProperty);
        bindVisibility(cancelChanges, modifiedProperty);

        trackPartEditor.setTakeDisplayInterface(editMidiDisplay);

        ViewResource<GridPane, OwnerMidiTrackPartEditorController> viewResource =
                viewLoader.loadMidiTrackPartEditorView(midiTrackPart);

        editorView.getChildren().add(viewResource.getRoot());
    }

    private void bindKeepStatus(OwnerMidiTake oldTake, OwnerMidiTake newTake)
    {
        if (oldTake != null)
        {
            currentTakeKeep.selectedProperty().unbindBidirectional(oldTake.shared());
        }

        if (newTake != null)
        {
            currentTakeKeep.setDisable(false);
            currentTakeKeep.selectedProperty().bindBidirectional(newTake.shared());
        }
        else
        {
            currentTakeKeep.setDisable(true);
            currentTakeKeep.setSelected(false);
        }
    }

    /**
     * Binds both visible and managed, so a hidden button also gives up its layout space.
     */
    private void bindVisibility(Node node, ObservableValue<? extends Boolean> property)
    {
        node.visibleProperty().bind(property);
        node.managedProperty().bind(property);
    }
}
