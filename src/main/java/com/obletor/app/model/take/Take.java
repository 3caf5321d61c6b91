/*
 * Base for all takes, holding the ids of the owning track and track part, a fixed channel count
 * and an observable shared flag. Change tracking hooks the shared flag up to the given history
 * listener before passing that listener on to ProjectEntity.
 */
package com.obletor.app.model.take;

import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.project.ProjectComponent;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public abstract class Take extends ProjectEntity implements ProjectComponent {
	
	private String trackId;
	private String trackPartId;
	private final int numberOfChannels;
	/**
	 * Starts false, and it is the only field in this class wired to the history listener; changes
	 * to the track ids are not reported.
	 */
	private final BooleanProperty shared = new SimpleBooleanProperty(false);
	
	public Take(final int numberOfChannels) {
		this.numberOfChannels = numberOfChannels;
	}
	
	public Take(String id, final int numberOfChannels) {
        super(id);
        this.numberOfChannels = numberOfChannels;
    }
	
	/**
	 * Adds the listener to the shared flag before delegating, so this flag is tracked along with
	 * whatever ProjectEntity tracks.
	 */
	@Override
	public void setupChangeTracking(HistoryListener historyListener) {
		shared.addListener(historyListener);
		super.setupChangeTracking(historyListener);
	}

	public String getTrackId() {
		return trackId;
	}

	public String getTrackPartId() {
		return trackPartId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public void setTrackPartId(String trackPartId) {
		this.trackPartId = trackPartId;
	}
	
	public int getNumberOfChannels() {
		return numberOfChannels;
	}
	
	public boolean isShared() {
		return shared.get();
	}
	
	public void setShared(boolean sharedStatus) {
		shared.set(sharedStatus);
	}

	public BooleanProperty shared() {
		return shared;
	}
}
