/*
 * Builds owner audio tracks in two ways. A new track is named, initialised as a new entity, wired
 * for change history and recorded as created. A track restored from a saved DTO keeps the DTO's ID
 * and takes its state from it, with no history entry. Construction goes through the injectory,
 * which supplies the audio collaborators.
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
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.util.SystemTime;

import java.util.List;

/** Supports project owner instantiation of audio tracks. */
@Singleton
public class OwnerAudioTrackFactory extends EntityFactory<OwnerAudioTrack> {

    private final OwnerAudioTrackInjectory injectorFactory;
    private final EntityHistory history;

    /**
     * Shared by every call on this singleton: capture turns an entity into a change DTO, and
     * restore copies DTO state onto an entity.
     */
    private final SaveStateCapture save = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public OwnerAudioTrackFactory(OwnerAudioTrackInjectory injectorFactory, EntityHistory history, ProjectContext projectContext, ProfileControl profileControl, SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.injectorFactory = injectorFactory;
        this.history = history;
    }

    /** Creates a new audio track with the provided name and records its creation in the history. */
    public OwnerAudioTrack createOwnerAudioTrack(String name, List<String> audioInputs, List<String> audioOutputs) {
        OwnerAudioTrack ownerAudioTrack = injectorFactory.createOwnerAudioTrack(audioInputs, audioOutputs);
        // The name is set before initialisation and capture, so the creation snapshot includes it.
        ownerAudioTrack.setName(name);
        initializeNewEntity(ownerAudioTrack);
        // Change tracking is attached before the create entry is captured, and the listener is
        // given a function that snapshots this track with a supplied capturer.
        setupHistoryTracking(ownerAudioTrack);
        captureCreate(ownerAudioTrack);
        return ownerAudioTrack;
    }

    /** Creates a new audio track by loading it from the provided DTO. */
    public OwnerAudioTrack createOwnerAudioTrack(OwnerAudioTrackDto dto, List<String> audioInputs, List<String> audioOutputs) {
        OwnerAudioTrack ownerAudioTrack = injectorFactory.createOwnerAudioTrack(dto.getId(), audioInputs, audioOutputs);
        // Neither initializeNewEntity nor history setup runs on this path, and no create entry is
        // recorded.
        restore.apply(dto, ownerAudioTrack);
        return ownerAudioTrack;
    }

    private void captureCreate(OwnerAudioTrack ownerAudioTrack) {
        ChangeDto dto = save.capture(ownerAudioTrack);
        history.captureCreateHistory(dto);
    }

    private void setupHistoryTracking(OwnerAudioTrack ownerAudioTrack) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(ownerAudioTrack, history, s->s.capture(ownerAudioTrack));
        ownerAudioTrack.setupChangeTracking(historyListener);
    }
}
