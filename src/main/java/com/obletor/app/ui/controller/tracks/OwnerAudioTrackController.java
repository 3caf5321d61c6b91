/*
 * Connects one owner audio track to its row controls: the arm toggle, the recording animation, the
 * keep toggle for the current take, and the delete, edit and copy actions. setOwnerAudioTrack must
 * be called once before anything else, because it stores the track, creates the record display and
 * sets up every binding the other methods rely on. When the track part changes, the record display
 * moves from the old part's recorder to the new one. Arming this track disarms every other owner
 * audio track in the current project. Take changes are rebound on the JavaFX thread.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.ui.custom.AudioAnimationPane;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.wave.AudioDisplayInjectory;
import com.obletor.app.ui.view.wave.RecordAudioDisplay;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;

public class OwnerAudioTrackController
        extends AbstractAudioTrackController<OwnerAudioTrack, OwnerAudioTrackPart, OwnerAudioTake>
{
    /**
     * Kept apart from the superclass so that disarmOtherTracks can read the project's owner tracks
     * when the arm toggle is switched on.
     */
    private final CurrentProject currentProject;
    private final AudioDisplayInjectory audioDisplayInjectory;
    @FXML
    private ToggleButton rec;
    @FXML
    private Pane recordDisplay;
    @FXML
    private AudioAnimationPane recordAnimation;
    @FXML
    private ToggleButton currentTakeKeep;
    @FXML
    private MenuButton takeMenu;
    private final RunState runState;
    private final LayoutService layoutService;

    /**
     * Null until setOwnerAudioTrack runs, so the action handlers need that call to have happened
     * first.
     */
    private OwnerAudioTrack ownerAudioTrack;
    /**
     * One display per controller, handed to whichever track part is current so that part's
     * recorder can draw the take while recording.
     */
    private RecordAudioDisplay recordAudioDisplay;

    @Inject
    public OwnerAudioTrackController(CurrentProject currentProject,
                                    ProjectViewLoader viewLoader,
                                    AudioDisplayInjectory audioDisplayInjectory,
                                    RunState runState,
                                    LayoutService layoutService,
                                    JavaFxRunner javaFxRunner)
    {
        super(currentProject, viewLoader, javaFxRunner);
        this.currentProject = currentProject;
        this.audioDisplayInjectory = audioDisplayInjectory;
        this.runState = runState;
        this.layoutService = layoutService;
    }

    @FXML
    public void deleteTrack()
    {
        viewLoader.loadTrackDeleteView(ownerAudioTrack);
    }

    @FXML
    public void editTrack()
    {
        viewLoader.loadEditView(ownerAudioTrack);
    }

    @FXML
    public void copyTake()
    {
        ownerAudioTrack.getCurrentTakeOptionally().ifPresent(viewLoader::loadTakeCopyView);
    }

    public void setOwnerAudioTrack(OwnerAudioTrack track)
    {
        super.setTrack(track);
        ownerAudioTrack = track;

        recordAudioDisplay = audioDisplayInjectory.createRecordAudioDisplay(recordAnimation);

        // Only one recorder holds the display at a time: the old part's recorder is detached
        // before the new part's recorder gets it. A null on either side means there is no part on
        // that side.
        currentTrackPart.addListener((observable, oldTrackPart, newTrackPart) ->
        {
            if (oldTrackPart != null)
            {
                oldTrackPart.getTrackPartRecorder().clearTakeDisplayInterface();
            }
            if (newTrackPart != null)
            {
                newTrackPart.getTrackPartRecorder().setTakeDisplayInterface(recordAudioDisplay);
            }
        });

        // Bindings
        rec.selectedProperty().bindBidirectional(track.armedProperty());

        // Reacts only when the toggle is switched on. Because the toggle is bound to
        // armedProperty, arming the track from the model also triggers this.
        rec.selectedProperty().addListener((observable, oldValue, selected)->
        {
            if(selected)
            {
                disarmOtherTracks();
            }
        });

        // The recording pane is shown only while this track is armed and the run state is
        // recording, so an unarmed track never shows it during a recording.
        recordDisplay.visibleProperty().bind(track.armedProperty().and(runState.recording()));

        recordAnimation.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
    }

    public OwnerAudioTrack getOwnerTrack() {
        return ownerAudioTrack;
    }

    @Override
    public void setCurrentTake(OwnerAudioTake oldTake, OwnerAudioTake newTake)
    {
        // The rebinding changes JavaFX control properties, so it is handed to the JavaFX thread
        // whatever thread reports the take change.
        javaFxRunner.runOnJfxThread(()->
        {
            bindCurrentTake(oldTake, newTake);
            bindKeepStatus(oldTake, newTake);
        });
    }

    private void bindKeepStatus(OwnerAudioTake oldTake, OwnerAudioTake newTake)
    {
        // The old take is unbound first; otherwise clicking the toggle would keep writing to the
        // previous take's shared flag.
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
            // With no current take the toggle is cleared and then disabled, so it cannot show or
            // change a stale keep state.
            currentTakeKeep.setSelected(false);
            currentTakeKeep.setDisable(true);
        }
    }

    private void disarmOtherTracks()
    {
        AudioProject audioProject = currentProject.getCurrentProject();
        List<OwnerAudioTrack> ownerAudioTracks = audioProject.getOwnerTracks().getAudioTracks();

        // Compares by identity, so this track stays armed. Only tracks that are currently armed
        // are written to. For example, if tracks A, B and C exist and B is armed, arming A sets
        // only B to false.
        for (OwnerAudioTrack otherTrack : ownerAudioTracks)
        {
            if (otherTrack != ownerAudioTrack && otherTrack.isArmed())
            {
                otherTrack.setArmed(false);
            }
        }
    }
}
