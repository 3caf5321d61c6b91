/*
 * Shared facade that gives the audio loop one entry point over part positioning and record
 * positions. Looper calls positionCurrentPart, then processRecordings, then advancePosition once
 * per cycle, and it calls rewind when starting and stop when stopping. rewind, stop and clear each
 * reset the partPositioner in their own way and then clear recordPositions; the other calls go to
 * the partPositioner alone.
 */
package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;

@Singleton
public class AudioLocation
{
	private final PartPositioner partPositioner;
	private final RecordPositions recordPositions;


	@Inject
	public AudioLocation( PartPositioner partPositioner, RecordPositions recordPositions )
	{
		this.partPositioner = partPositioner;
		this.recordPositions = recordPositions;
	}


	public PlayLocations getPlayLocations()
	{
		return partPositioner.getPlayPartLocations();
	}


	public void rewind()
	{
		partPositioner.setupStart();
		recordPositions.clear();
	}


	public void stop()
	{
		partPositioner.setupStop();
		recordPositions.clear();
	}


	/**
	 * Only the part positioner moves; the current record positions are kept.
	 */
	public void setPosition( int position )
	{
		partPositioner.setPosition(position);
	}


	public void positionCurrentPart()
	{
		partPositioner.calculatePositions();
	}


	public void processRecordings()
	{
		recordPositions.processRecordingsAtPosition();
	}


	public void advancePosition()
	{
		partPositioner.advancePositions();
	}


	public Optional<SequencedPart> getCurrentPartOptionally()
	{
		return partPositioner.getCurrentPartOptionally();
	}


	public String getCurrentPartId()
	{
		return partPositioner.getCurrentPartId();
	}


	public void clear()
	{
		partPositioner.clear();
		recordPositions.clear();
	}


	public void addCurrentPartChangeListener( PartChangeListener partChangeListener )
	{
		partPositioner.addCurrentPartChangeListener(partChangeListener);
	}


	public void removeCurrentPartChangeListener( PartChangeListener partChangeListener )
	{
		partPositioner.removeCurrentPartChangeListener(partChangeListener);
	}


	public void clearCurrentPartChangeListeners()
	{
		partPositioner.clearCurrentPartChangeListeners();
	}


	public void addSystemCurrentPartChangeListener( PartChangeListener partChangeListener )
	{
		partPositioner.addSystemCurrentPartChangeListener(partChangeListener);
	}
}
