/*
 * Base for MIDI takes: it wraps one MidiSequence, records an original and a current MIDI format,
 * and always reports two channels to Take, whatever the sequence holds.
 */
package com.obletor.app.model.take;

import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.MidiTakeFormatDto;
import com.obletor.core.util.GsonUtil;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class MidiTake extends Take {

	/**
	 * Channel count handed to Take for every MIDI take.
	 */
	private static final int STEREO = 2;
	private final MidiSequence midiSequence;
	private MidiTakeFormatDto originalFormat;
	private MidiTakeFormatDto currentFormat;
	
	public MidiTake(MidiSequence midiSequence) {
		super(STEREO);
		this.midiSequence = midiSequence;
	}
	
	public MidiTake(String guid, MidiSequence midiSequence) {
		super(guid, STEREO);
		this.midiSequence = midiSequence;
	}
	
	public MidiSequence getSequence() {
		return midiSequence;
	}
	
	/**
	 * Serializes the sequence's notes to JSON on every call and wraps the bytes in a one-element
	 * array; nothing is cached, so notes added later show up on the next call.
	 */
	public ByteBuffer[] getReadOnlyDataBuffers() {
		List<MidiNoteDto> notes = midiSequence.getNotes();
		ByteBuffer notesBuffer = ByteBuffer.wrap(GsonUtil.toJsonBytes(notes));
		ByteBuffer[] midiBuffers = { notesBuffer };
		return midiBuffers;
	}
	
	public MidiTakeFormatDto getOriginalFormat() {
		return originalFormat;
	}
	
	public void setOriginalFormat(MidiTakeFormatDto midiTakeFormat) {
		originalFormat = midiTakeFormat;
	}
	
	public MidiTakeFormatDto getCurrentFormat() {
		return currentFormat;
	}
	
	public void setCurrentFormat(MidiTakeFormatDto midiTakeFormat) {
		currentFormat = midiTakeFormat;
	}
}
