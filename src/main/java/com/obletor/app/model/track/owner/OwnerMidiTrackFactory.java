/*
 * Creates OwnerMidiTrack entities in two ways. A new track gets its name, the standard entity
 * setup, a history listener for later changes, and a recorded creation entry. A track rebuilt from
 * a DTO keeps the DTO's id and has its state applied by SaveStateRestore. No history listener or
 * entry is set up on that path here.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.util.SystemTime;

import java.util.List;

@Singleton
public class OwnerMidiTrackFactory extends EntityFactory<OwnerMidiTrack> {

    private final OwnerMidiTrackInjectory injectory;
    private final EntityHistory history;

    /**
     * One capture and one restore helper, reused by every call on this singleton.
     */
    private final SaveStateCapture save = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public OwnerMidiTrackFactory(
            OwnerMidiTrackInjectory injectory,
            EntityHistory history,
            ProjectContext projectContext,
            ProfileControl profileControl,
            SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.injectory = injectory;
        this.history = history;
    }

    public OwnerMidiTrack createMidiTrack(String name, List<String> outputs) {
        OwnerMidiTrack ownerMidiTrack = injectory.createMidiTrack(outputs);
        ownerMidiTrack.setName(name);

        // Runs in this order: entity setup, then change tracking, then the creation snapshot. The
        // snapshot therefore includes the name and the initialized state.
        initializeNewEntity(ownerMidiTrack);
        setupHistoryTracking(ownerMidiTrack);
        captureCreate(ownerMidiTrack);

        return ownerMidiTrack;
    }

    public OwnerMidiTrack createMidiTrack(OwnerMidiTrackDto midiTrackDto, List<String> outputs) {

        OwnerMidiTrack ownerMidiTrack = injectory.createMidiTrack(midiTrackDto.getId(), outputs);

        // Records no creation event in history, unlike the overload that creates a new track.
        restore.apply(midiTrackDto, ownerMidiTrack);

        return ownerMidiTrack;
    }

    private void captureCreate(OwnerMidiTrack midiTrack) {
        ChangeDto dto = save.capture(midiTrack);
        history.captureCreateHistory(dto);
    }

    private void setupHistoryTracking(OwnerMidiTrack midiTrack) {
        // The listener receives a function that, given a capture object, snapshots this particular
        // track.
        HistoryListener historyListener = new OwnerEntityHistoryListener(midiTrack, history, s -> s.capture(midiTrack));
        midiTrack.setupChangeTracking(historyListener);
    }
}
