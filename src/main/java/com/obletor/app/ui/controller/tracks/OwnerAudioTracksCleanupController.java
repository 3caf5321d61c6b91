/*
 * A dialog that lists every take across the project's owner audio and MIDI tracks whose shared
 * (keep) flag is off, shows one take-info view per take, and permanently deletes the takes the
 * user selects. setAudioProject starts everything: it stores the project and then builds both
 * lists, because addTake reads the project to find each take's track and part. The two view lists
 * keep the loaded views so that select-all and delete can read each view's selection later. Delete
 * and cancel both close the window.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.controller.takes.TakeInfoController;
import com.obletor.app.ui.view.loader.BaseResource;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.StageControl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class OwnerAudioTracksCleanupController extends StageController
{
    @FXML
    private VBox audioTakeListVBox;
    @FXML
    private VBox midiTakeListVBox;
    @FXML
    private Button selectAllButton;
    @FXML
    private Button deleteButton;
    @FXML
    private Button cancelButton;
    @FXML
    private Label message;

    private final ProjectViewLoader viewLoader;

    /**
     * Filled only by addTake(OwnerAudioTake), so delete can cast each view's take back to an audio
     * take. The MIDI list follows the same rule for MIDI takes.
     */
    private final List<ViewResource<AnchorPane, TakeInfoController>> audioTakeInfoViews = new ArrayList<>();
    private final List<ViewResource<AnchorPane, TakeInfoController>> midiTakeInfoViews = new ArrayList<>();

    private OwnerTracks ownerTracks;
    private List<OwnerAudioTake> audioTakeList;
    private List<OwnerMidiTake> midiTakeList;
    private AudioProject audioProject;

    @Inject
    public OwnerAudioTracksCleanupController(ProjectViewLoader viewLoader, StageControl stageControl)
    {
        super(stageControl);
        this.viewLoader = viewLoader;
    }

    public void setAudioProject(AudioProject audioProject)
    {
        // Must be assigned before setOwnerAudioTracks, because the addTake overloads look up
        // tracks and parts through this project.
        this.audioProject = audioProject;
        setOwnerAudioTracks(audioProject.getOwnerTracks());
    }

    private void setOwnerAudioTracks(OwnerTracks ownerTracks)
    {
        this.ownerTracks = ownerTracks;

        audioTakeList = new ArrayList<>();
        // The method reference resolves to the audio or MIDI overload of addTake from the stream's
        // element type. The filter keeps only takes not marked shared, which is the flag the track
        // rows' keep toggle writes.
        ownerTracks.getAudioTracks()
                .stream()
                .flatMap(track -> track.getTrackParts().stream())
                .flatMap(trackPart -> trackPart.getTakes().stream())
                .filter(take -> !take.isShared())
                .forEach(this::addTake);

        midiTakeList = new ArrayList<>();
        ownerTracks.getMidiTracks()
                .stream()
                .flatMap(track -> track.getTrackParts().stream())
                .flatMap(trackPart -> trackPart.getTakes().stream())
                .filter(take -> !take.isShared())
                .forEach(this::addTake);

        int audioTakeCount = audioTakeList.size();
        int midiTakeCount = midiTakeList.size();
        int totalTakes = audioTakeCount + midiTakeCount;

        // For example, 2 audio and 3 MIDI takes give a total of 5, so the message reads "(2 Audio
        // and 3 MIDI)". When there are none, the buttons are also made unmanaged so they take no
        // layout space.
        if(totalTakes > 0)
        {
            deleteButton.setVisible(true);
            selectAllButton.setVisible(true);
            message.setText(String.format("Permanently delete takes not marked to keep (%d Audio and %d MIDI).", audioTakeCount, midiTakeCount));
        }
        else
        {
            deleteButton.setVisible(false);
            deleteButton.setManaged(false);
            selectAllButton.setVisible(false);
            selectAllButton.setManaged(false);
            message.setText("Nothing to clean up.");
        }
    }

    /**
     * Looks up the take's track, then its track part, then the project part by id, so the info
     * view can show where the take came from. The take, its view root and its resource are added
     * in the same order.
     */
    private void addTake(OwnerAudioTake take)
    {
        OwnerAudioTrack track = audioProject.getOwnerTracks().getAudioTrack(take.getTrackId());
        OwnerAudioTrackPart audioTrackPart = track.getTrackPart(take.getTrackPartId());
        Part part = audioProject.getProjectParts().getPart(audioTrackPart.getPartId());

        audioTakeList.add(take);
        ViewResource<AnchorPane, TakeInfoController> takeInfoView = viewLoader.loadTakeInfoView(take, track, part);
        audioTakeListVBox.getChildren().add(takeInfoView.getRoot());
        audioTakeInfoViews.add(takeInfoView);
    }

    private void addTake(OwnerMidiTake take)
    {
        OwnerMidiTrack track = audioProject.getOwnerTracks().getMidiTrack(take.getTrackId());
        OwnerMidiTrackPart audioTrackPart = track.getTrackPart(take.getTrackPartId());
        Part part = audioProject.getProjectParts().getPart(audioTrackPart.getPartId());

        midiTakeList.add(take);
        ViewResource<AnchorPane, TakeInfoController> takeInfoView = viewLoader.loadTakeInfoView(take, track, part);
        midiTakeListVBox.getChildren().add(takeInfoView.getRoot());
        midiTakeInfoViews.add(takeInfoView);
    }

    @FXML
    public void selectAll()
    {
        // Works as a toggle: if any view is unselected, every view is selected; otherwise every
        // view is deselected. With 3 views and 2 selected, the first press selects all 3 and the
        // next press clears all 3. With no views, nothing happens.
        boolean selectAll = Stream.concat(audioTakeInfoViews.stream(), midiTakeInfoViews.stream())
                .anyMatch(v -> !v.getController().isSelected());

        Stream.concat(audioTakeInfoViews.stream(), midiTakeInfoViews.stream())
                .forEach(v -> v.getController().setSelected(selectAll));
    }

    @FXML
    public void delete()
    {
        // Only selected views are acted on, so unselected takes stay in their track parts. The
        // window closes after both passes.
        audioTakeInfoViews.stream()
                .map(BaseResource::getController)
                .filter(TakeInfoController::isSelected)
                .forEach(c -> deleteTake((OwnerAudioTake) c.getTake()));

        midiTakeInfoViews.stream()
                .map(BaseResource::getController)
                .filter(TakeInfoController::isSelected)
                .forEach(c -> deleteTake((OwnerMidiTake) c.getTake()));

        closeWindow();
    }

    private void deleteTake(OwnerMidiTake take)
    {
        // Resolves the owning track part through the stored owner tracks by the take's ids and
        // asks that part to remove the take.
        OwnerMidiTrack ownerMidiTrack = ownerTracks.getMidiTrack(take.getTrackId());
        OwnerMidiTrackPart trackPart = ownerMidiTrack.getTrackPart(take.getTrackPartId());
        trackPart.deleteTake(take);
    }

    private void deleteTake(OwnerAudioTake take)
    {
        OwnerAudioTrack ownerAudioTrack = ownerTracks.getAudioTrack(take.getTrackId());
        OwnerAudioTrackPart trackPart = ownerAudioTrack.getTrackPart(take.getTrackPartId());
        trackPart.deleteTake(take);
    }

    @FXML
    public void cancel()
    {
        // Closes without deleting anything, whatever is selected.
        closeWindow();
    }
}
