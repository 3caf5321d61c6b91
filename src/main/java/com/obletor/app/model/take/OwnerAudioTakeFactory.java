/*
 * Creates OwnerAudioTake instances along two paths. A new take gets its name, track ids and
 * formats and is set up as a new entity. Its creation is then recorded in EntityHistory as a
 * captured ChangeDto, and finally it gets a history listener so that later changes are recorded
 * too. A take rebuilt from an AudioTakeDto keeps the DTO's id and has its saved state applied by
 * SaveStateRestore, but gets neither a creation record nor change tracking. This singleton shares
 * its capture and restore helpers across all calls.
 */
package com.obletor.app.model.take;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTakeFormatDto;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class OwnerAudioTakeFactory extends EntityFactory<OwnerAudioTake> {

    private final OwnerAudioTakeInjectory takeInjectory;
    private final EntityHistory history;
    private final SaveStateCapture capture = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();
    
    @Inject
    public OwnerAudioTakeFactory(OwnerAudioTakeInjectory takeInjectory, EntityHistory history, ProjectContext projectContext, ProfileControl profileControl, SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.takeInjectory = takeInjectory;
        this.history = history;
    }

    /**
     * Original and current format start out as the same object.
     */
    public OwnerAudioTake createTake(String takeName, String trackId, String trackPartId, AudioTakeFormatDto audioTakeFormat, SampledAudioBuffer[] buffers) {
        OwnerAudioTake take = takeInjectory.createTake(buffers);
        
        take.setName(takeName);
        take.setTrackPartId(trackPartId);
        take.setTrackId(trackId);
        take.setOriginalFormat(audioTakeFormat);
        take.setCurrentFormat(audioTakeFormat);
        
        // Order matters here: entity setup runs before the creation snapshot is captured, and the
        // listener is attached last, so the setters above never reach it.
        initializeNewEntity(take);
        captureCreateHistory(take);
        setupHistoryTracking(take);
        return take;
    }
    
    /**
     * Restores a saved take: the id comes from the DTO, so the guid constructor is used, and no
     * history is captured or tracked here.
     */
    public OwnerAudioTake createTake(AudioTakeDto takeDto, SampledAudioBuffer... buffers) {
        OwnerAudioTake take = takeInjectory.createTake(takeDto.getId(), buffers);
        restore.apply(takeDto, take);
        return take;
    }
    
    private void captureCreateHistory(OwnerAudioTake take) {
        ChangeDto dto = capture.capture(take);
        history.captureCreateHistory(dto);
    }
    
    private void setupHistoryTracking(OwnerAudioTake take) {
        // The lambda lets the listener get a snapshot of this take from whatever capture object it
        // is handed.
        HistoryListener historyListener = new OwnerEntityHistoryListener(take, history, (s) -> s.capture(take));
        take.setupChangeTracking(historyListener);
    }
}
