package com.obletor.app.audio.sequencer;

public interface ModeSequencer
{
	void clear();


	boolean hasNextStep();


	/**
	 * Advances to the next part.
	 */
	void advanceToNextPart();


	/**
	 * Sets up things to start from the beginning of a project.
	 */
	void setupStart();


	/**
	 * Sets up things after the transport has stopped.
	 */
	void setupStop();


	CountOffMode getCountOffMode();


	boolean isPlayingCountOff();


	/**
	 * @return true if all parts have been played and no more should be processed.
	 */
	boolean isDone();


	LoopMode getLoopMode();
}
