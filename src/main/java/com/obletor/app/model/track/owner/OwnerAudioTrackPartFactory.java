/*
 * Creates owner audio track parts, either new for a given track and part or restored from a saved
 * DTO. A new part is named from the two, linked to both by ID, initialised as a new entity, given
 * a history listener and recorded as created, in that order. A restored part keeps the DTO's ID
 * and state and gets no history entry. Instances come from the part injectory.
 */
package com.obletor.app.model.track.owner;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.common.TrackPartFactory;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.OwnerAudioTrackPartDto;
import com.obletor.core.util.SystemTime;

/** Supports project owner instantiation of audio track parts. */
@Singleton
public class OwnerAudioTrackPartFactory extends TrackPartFactory<OwnerAudioTrackPart, OwnerAudioTake> {

    private final OwnerAudioTrackPartInjectory trackPartInjectory;
    private final EntityHistory history;

    private final SaveStateCapture save = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();

    @Inject
    public OwnerAudioTrackPartFactory(OwnerAudioTrackPartInjectory trackPartInjectory, EntityHistory history,
                                      ProjectContext projectContext, ProfileControl profileControl, SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.trackPartInjectory = trackPartInjectory;
        this.history = history;
    }

    /** Creates a new audio track part for a provided track and part, and records its creation in the history. */
    @Override
    public OwnerAudioTrackPart createTrackPart(Track<OwnerAudioTrackPart, OwnerAudioTake> track, Part part) {
        OwnerAudioTrackPart ownerAudioTrackPart = trackPartInjectory.createTrackPart();
        // Joins the two names; for example, track "Bass" and part "Verse" give "Bass - Verse".
        String name = track.getName() + " - " + part.getName();
        ownerAudioTrackPart.setName(name);
        // Both IDs are set before initialisation and the create snapshot, so the recorded state
        // already ties the part to its track and part.
        ownerAudioTrackPart.setTrackId(track.getId());
        ownerAudioTrackPart.setPartId(part.getId());
        initializeNewEntity(ownerAudioTrackPart);
        // The listener is given a function that snapshots this part with a supplied capturer, and
        // it is attached before the create entry is stored.
        setupHistoryTracking(ownerAudioTrackPart);
        captureCreateHistory(ownerAudioTrackPart);
        return ownerAudioTrackPart;
    }

    /** Creates a new audio track part by loading it from the provided DTO. */
    public OwnerAudioTrackPart createTrackPart(OwnerAudioTrackPartDto dto) {
        OwnerAudioTrackPart ownerAudioTrackPart = trackPartInjectory.createTrackPart(dto.getId());
        // No history tracking or create entry happens here; the ID and all state come only from
        // the DTO.
        restore.apply(dto, ownerAudioTrackPart);
        return ownerAudioTrackPart;
    }

    private void setupHistoryTracking(OwnerAudioTrackPart trackPart) {
        HistoryListener historyListener = new OwnerEntityHistoryListener(trackPart, history, s->s.capture(trackPart));
        trackPart.setupChangeTracking(historyListener);
    }

    private void captureCreateHistory(OwnerAudioTrackPart trackPart) {
        ChangeDto dto = save.capture(trackPart);
        history.captureCreateHistory(dto);
    }
}
