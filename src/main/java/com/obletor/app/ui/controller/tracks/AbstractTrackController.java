/*
 * Drives one track's header controls: it two-way binds the track's name, mute, solo and level to
 * FXML controls, and shows the current take's name, comment count and position as "number/count".
 * Two observable properties, the current track part and the current take, are the entry points;
 * setCurrentLocations copies them from the track, and their listeners rebind the controls on the
 * JavaFX thread through JavaFxRunner. takeNumber and takeCount feed the position label, and
 * takeCount follows the current part's take id list through a listener that is moved from part to
 * part. FXML loading must finish before setTrack, which uses the injected controls.
 */
package com.obletor.app.ui.controller.tracks;

import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.comment.ProjectComment;
import com.obletor.app.model.comment.ProjectComments;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.custom.MeasureMarkerPane;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.util.LevelScrollHandler;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.ScrollEvent;

import static com.obletor.app.ui.util.ExtraCollections.unmodifiableObservableMapValuesList;
import static javafx.beans.binding.Bindings.concat;
import static javafx.beans.binding.Bindings.lessThan;
import static javafx.beans.binding.Bindings.size;

public abstract class AbstractTrackController<
        TrackT extends Track<TrackPartT, TakeT>,
        TrackPartT extends TrackPart<TakeT>,
        TakeT extends Take> {

    @FXML
    private MeasureMarkerPane measureMarkerPane;
    @FXML
    private TextField trackName;
    @FXML
    private Slider levelSlider;
    @FXML
    private ToggleButton mute;
    @FXML
    private ToggleButton solo;
    @FXML
    private Button prev;
    @FXML
    private Button next;
    @FXML
    private TextField currentTakeName;
    @FXML
    private Button takeComments;
    @FXML
    private Label commentCount;
    @FXML
    private Label takeNumberOfCount;  // "5/12" number/count display

    /**
     * Set from setCurrentLocations; the change listeners registered in the constructor fire only
     * when the value actually changes, so setting the same part or take again does nothing.
     */
    protected final ObjectProperty<TrackPartT> currentTrackPart = new SimpleObjectProperty<>();
    protected final ObjectProperty<TakeT> currentTake = new SimpleObjectProperty<>();

    /**
     * takeNumber is 1-based and is 0 when there is no take or its id is not found; takeCount is
     * the size of the current part's take id list.
     */
    private final IntegerProperty takeNumber = new SimpleIntegerProperty();
    private final IntegerProperty takeCount = new SimpleIntegerProperty();

    private final CurrentProject currentProject;
    protected final ProjectViewLoader viewLoader;
    protected final JavaFxRunner javaFxRunner;
    protected TrackT track;

    /**
     * Kept as one instance so the same listener object can be removed from the old part's list
     * when the part changes.
     */
    private final ListChangeListener<String> takeCountChangeListener = (change) -> updateTakeCount();

    /**
     * Called by the FXML loader after the controls are injected; from then on the label follows
     * both properties, e.g. take 5 of 12 shows "5/12".
     */
    @FXML
    public void initialize() {
        takeNumberOfCount.textProperty().bind(concat(takeNumber.asString(), "/", takeCount.asString()));
    }

    /**
     * bindCurrentTake, reached through these listeners, uses the injected controls, so the current
     * take should only be set once the view is loaded.
     */
    protected AbstractTrackController(CurrentProject currentProject, ProjectViewLoader viewLoader, JavaFxRunner javaFxRunner) {
        this.currentProject = currentProject;
        this.viewLoader = viewLoader;
        this.javaFxRunner = javaFxRunner;

        // React to changes of the current take and track part.
        currentTake.addListener((obs, oldValue, newValue) -> setCurrentTake(oldValue, newValue));
        currentTrackPart.addListener(this::setCurrentTrackPart);

        // A changed count can shift where the current take sits in the list, so its number is
        // recomputed; with no current take the number stays as bindCurrentTake left it.
        takeCount.addListener((obs, oldValue, newValue) -> {
            TakeT take = currentTake.get();
            if (take != null) {
                setTakeNumber(take);
            }
        });
    }

    /**
     * Moves the take-count listener from the old part's take id list to the new one and resets the
     * count, to 0 when there is no part, all on the JavaFX thread.
     */
    private void setCurrentTrackPart(ObservableValue<? extends  TrackPartT> obs, TrackPartT oldTrackPart, TrackPartT newTrackPart) {
        javaFxRunner.runOnJfxThread(() -> {
            if (oldTrackPart != null) {
                // Detaching first keeps edits to a part that is no longer current from changing
                // the count.
                oldTrackPart.existingTakeIdList().removeListener(takeCountChangeListener);
            }
            if (newTrackPart != null) {
                ObservableList<String> existingTakeIdList = newTrackPart.existingTakeIdList();
                // Set before the listener is attached so the count is right even if the list never
                // changes afterwards.
                takeCount.set(existingTakeIdList.size());
                existingTakeIdList.addListener(takeCountChangeListener);
            } else {
                takeCount.set(0);
            }
        });
    }

    /**
     * Re-reads the size from whichever part is current when the task runs, not from the list that
     * fired the change.
     */
    private void updateTakeCount() {
        javaFxRunner.runOnJfxThread(() -> {
            int count = currentTrackPart.get().existingTakeIdList().size();
            takeCount.set(count);
        });
    }

    /**
     * Used by the currentTake listener; the rebinding itself happens later on the JavaFX thread in
     * bindCurrentTake.
     */
    public void setCurrentTake(TakeT oldTake, TakeT newTake) {
        javaFxRunner.runOnJfxThread(() -> bindCurrentTake(oldTake, newTake));
    }

    public MeasureMarkerPane getMeasureMarkerPane() {
        return measureMarkerPane;
    }

    /**
     * Moves the current part to its previous take; nothing happens when the track has no current
     * part.
     */
    @FXML
    public void previousTake() {
        track.getCurrentTrackPartOptionally().ifPresent(TrackPart::previousTake);
    }

    @FXML
    public void nextTake() {
        track.getCurrentTrackPartOptionally().ifPresent(TrackPart::nextTake);
    }

    /**
     * Opens the comments view for the track's current take, or does nothing if there is none.
     */
    public void openTakeComments() {
        track.getCurrentTakeOptionally().ifPresent(viewLoader::loadTakeCommentsView);
    }

    /**
     * Copies the track's current part and take into the two properties, clearing each to null when
     * absent, which triggers the rebinding listeners.
     */
    public void setCurrentLocations() {
        track.getCurrentTrackPartOptionally().ifPresentOrElse(currentTrackPart::set, () -> currentTrackPart.set(null));
        track.getCurrentTakeOptionally().ifPresentOrElse(currentTake::set, () -> currentTake.set(null));
    }

    /**
     * Must follow FXML loading, since it binds injected controls; the bindings are two-way, so
     * edits in the controls write straight to the track.
     */
    public void setTrack(TrackT track) {
        this.track = track;

        // Bind track name, mute, solo toggles and level slider
        trackName.textProperty().bindBidirectional(track.nameProperty());
        mute.selectedProperty().bindBidirectional(track.mutedProperty());
        solo.selectedProperty().bindBidirectional(track.soloProperty());
        levelSlider.valueProperty().bindBidirectional(track.levelProperty());

        // Scroll events on the slider are handed to LevelScrollHandler, which is given the slider
        // itself.
        levelSlider.addEventHandler(ScrollEvent.ANY, new LevelScrollHandler(levelSlider));
    }

    public TrackT getTrack() {
        return track;
    }

    /**
     * The old take is unbound first so that the placeholder text written for a null take does not
     * flow back into the old take's name through the two-way binding.
     */
    protected void bindCurrentTake(TakeT oldTake, TakeT newTake) {
        if (oldTake != null) {
            currentTakeName.textProperty().unbindBidirectional(oldTake.nameProperty());
            commentCount.visibleProperty().unbind();
            commentCount.textProperty().unbind();
            // Unbinding leaves the last bound values in place, so the count and the comments
            // button are hidden explicitly.
            commentCount.setVisible(false);
            takeComments.setVisible(false);
        }
        if (newTake != null) {
            prev.setDisable(false);
            next.setDisable(false);
            currentTakeName.setDisable(false);
            currentTakeName.textProperty().bindBidirectional(newTake.nameProperty());
            AudioProject currentProject = this.currentProject.getCurrentProject();
            ProjectComments projectComments = currentProject.getProjectComments();
            // Comments are looked up by take id, and the map's values are turned into an
            // observable list whose size drives the count label.
            ObservableMap<String, ProjectComment> entityCommentsMap = projectComments.getEntityCommentsMap(newTake.getId());
            ObservableList<ProjectComment> commentObservableList = unmodifiableObservableMapValuesList(entityCommentsMap);
            // Reads as 0 < size: the count shows only when the take has at least one comment, e.g.
            // 3 comments shows "3".
            commentCount.visibleProperty().bind(lessThan(0, size(commentObservableList)));
            commentCount.textProperty().bind(size(commentObservableList).asString());
            takeComments.setVisible(true);
            setTakeNumber(newTake);
        } else {
            // With no take the label reads "0/count", and navigation and renaming are disabled.
            takeNumber.set(0);
            currentTakeName.textProperty().set("No Current Take");
            currentTakeName.setDisable(true);
            prev.setDisable(true);
            next.setDisable(true);
        }
    }

    /**
     * The position is the take's index in its own part's existing take id list plus one, e.g.
     * index 4 gives 5; an id not in the list gives indexOf -1, so 0.
     */
    private void setTakeNumber(TakeT newTake) {
        TrackPartT trackPart = track.getTrackPart(newTake.getTrackPartId());
        List<String> takeIdList = trackPart.getExistingTakeIdList();
        takeNumber.set(takeIdList.indexOf(newTake.getId()) + 1);
    }
}
