/*
 * Creates OwnerMidiTake instances in two ways. A new take built from a MidiSequence gets its name,
 * track ids and formats, is set up as a new entity, and has its creation captured into
 * EntityHistory. It then gets a history listener for later changes. A take restored from a
 * MidiTakeDto reuses the DTO's id and saved state, and it is neither recorded nor tracked.
 */
package com.obletor.app.model.take;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.audio.midi.ReadOnlyMidiSequence;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTakeFormatDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class OwnerMidiTakeFactory extends EntityFactory<OwnerMidiTake> {

	private final OwnerMidiTakeInjectory midiTakeInjectory;
	private final EntityHistory history;
	private final SaveStateCapture capture = new SaveStateCapture();
	private final SaveStateRestore restore = new SaveStateRestore();

	@Inject
	public OwnerMidiTakeFactory(
			OwnerMidiTakeInjectory midiTakeInjectory,
			EntityHistory history,
			ProjectContext projectContext,
			ProfileControl profileControl,
			SystemTime systemTime) {
		super(projectContext, profileControl, systemTime);
		this.midiTakeInjectory = midiTakeInjectory;
		this.history = history;
	}

	/**
	 * Original and current format begin as the same object. Setup, the creation snapshot and the
	 * listener run in that order, so none of the setters above reach the listener.
	 */
	public OwnerMidiTake createMidiTake(String name, String trackId, String trackPartId,
			MidiTakeFormatDto midiTakeFormat, MidiSequence midiSequence) {
		OwnerMidiTake midiTake = midiTakeInjectory.createMidiTake(midiSequence);

		midiTake.setName(name);
		midiTake.setTrackPartId(trackPartId);
		midiTake.setTrackId(trackId);
		midiTake.setOriginalFormat(midiTakeFormat);
		midiTake.setCurrentFormat(midiTakeFormat);

		initializeNewEntity(midiTake);
		captureCreateHistory(midiTake);
		setupHistoryTracking(midiTake);
		return midiTake;
	}

	/**
	 * Accepts a ReadOnlyMidiSequence, which the injectory takes as a MidiSequence; restored takes
	 * skip history capture and change tracking.
	 */
	public OwnerMidiTake createMidiTake(MidiTakeDto midiTakeDto, ReadOnlyMidiSequence midiSequence) {
		OwnerMidiTake midiTake = midiTakeInjectory.createMidiTake(midiTakeDto.getId(), midiSequence);
		restore.apply(midiTakeDto, midiTake);
		return midiTake;
	}

	private void captureCreateHistory(OwnerMidiTake take) {
		ChangeDto dto = capture.capture(take);
		history.captureCreateHistory(dto);
	}

	/**
	 * The lambda gives the listener a way to snapshot this take with whatever capture object it
	 * supplies.
	 */
	private void setupHistoryTracking(OwnerMidiTake take) {
		HistoryListener historyListener = new OwnerEntityHistoryListener(take, history, (s) -> s.capture(take));
		take.setupChangeTracking(historyListener);
	}
}
