/*
 * Draws a MIDI sequence as rectangles inside a take view layer. The bars are grouped into windows
 * one audio buffer long, so the playback display can reveal them window by window.
 * updateVisualValues rebuilds every rectangle from the sequence, using the root pane's preferred
 * size. X comes from each window's start sample, shifted by viewOffset and scaled by viewLength. Y
 * comes from the note's key within the sequence's key span, which is never less than MIN_RANGE.
 * The display methods track their progress in counters inherited from TakeViewLayer.
 */
package com.obletor.app.ui.view.midi;

import com.audiozirrus.javacpp.media.midi.MidiEvent;
import com.audiozirrus.javacpp.media.midi.MidiEventType;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.midi.MidiSequence;
import com.obletor.app.audio.midi.TimingPositionedNotes;
import com.obletor.app.ui.view.common.TakeViewLayer;
import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class MidiLayer extends TakeViewLayer<MidiColorScheme> {
	/**
	 * Bars are scaled to 95% of their slot in both width and height.
	 */
	private static final double SHRINK_FACTOR = .95;
	/**
	 * Minimum key span, so a single note or a narrow range still gets bars one-twelfth of the
	 * height.
	 */
	private static final int MIN_RANGE = 12;
	
	/**
	 * Index i holds the bars whose note-on events fall in the i-th buffer-length window counted
	 * from rangeStart.
	 */
	private final List<List<MidiBar>> midiBarWindows = new CopyOnWriteArrayList<>();
	private final MidiSequence midiSequence;
	private final int rangeStart;
	private final int rangeEnd;
	private final int viewOffset;
	private final int viewLength;
	private final AudioConfiguration audioConfiguration;
	
	/**
	 * Draws the whole part: both the drawn range and the view span the part length, with no
	 * offset.
	 */
	public MidiLayer(MidiSequence midiSequence, AudioConfiguration audioConfiguration) {
		super("midi-layer");
		TimingPositionedNotes timingPositionedNotes = midiSequence.getTimingPositionedNotes();
		int audioLength = timingPositionedNotes.getPartLength();
		
		this.midiSequence = midiSequence;
		this.rangeStart = 0;
		this.rangeEnd = audioLength;
		this.viewOffset = 0;
		this.viewLength = audioLength;
		this.audioConfiguration = audioConfiguration;
	}
	/**
	 * rangeStart and rangeEnd choose which samples get bars; viewOffset and viewLength set how
	 * sample positions map to x.
	 */
	public MidiLayer(MidiSequence midiSequence, int rangeStart, int rangeEnd,
			int viewOffset, int viewLength, AudioConfiguration audioConfiguration) {
		super("midi-layer");
		
		this.midiSequence = midiSequence;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.viewOffset = viewOffset;
		this.viewLength = viewLength;
		this.audioConfiguration = audioConfiguration;
	}
	
	public void resizeLayer(double width, double height) {
		Pane midiLayerRoot = getRoot();
		midiLayerRoot.setPrefWidth(width);
		midiLayerRoot.setPrefHeight(height);
		// The size is set before the rebuild because calculateVisualValues reads the preferred
		// width and height.
		updateVisualValues();
	}
	
	@Override
	public void displayAllAvailable(MidiColorScheme colorScheme) {
		int totalWindows = midiBarWindows.size();
		Color normColor = colorScheme.getNormal();
		// Draws only windows not drawn on an earlier static pass, then records the total so the
		// next call starts after them.
		for (int window = displayedStaticWindowCount; window < totalWindows; ++window) {
			List<MidiBar> windowMidiBars = midiBarWindows.get(window);
			windowMidiBars.forEach((v) -> v.displayBar(normColor));
		}
		displayedStaticWindowCount = totalWindows;
	}
	
	@Override
	public void displayUpToPosition(int endPosition, MidiColorScheme colorScheme) {
		int audioBufferSize = audioConfiguration.getBufferLength();
		int audioLength = rangeEnd - rangeStart;
		// Clamps to the last window: with a buffer of 512 and a range of 2000 samples there are 4
		// windows, so endPosition 5000 (window 9) becomes 3.
		int windowForSample = Math.min(endPosition / audioBufferSize,
				((audioLength + audioBufferSize - 1) / audioBufferSize) - 1);

		for (int window = displayedWindowCount; window <= windowForSample; ++window) {
			// Skips window indices beyond the windows built so far.
			if (window < midiBarWindows.size()) {
				List<MidiBar> midiBars = midiBarWindows.get(window);
				for (MidiBar midiBar : midiBars) {
					Color normColor = colorScheme.getNormal();
					midiBar.displayBar(normColor);
				}
			}

            // Window at endPosition (displayedWindowCount = windowForSample)
            // is partially drawn, so redraw it next time
            displayedWindowCount = windowForSample;
		}
	}
	
    protected void updateVisualValues() {
        // Both the bar lists and the group's nodes are cleared, so no stale rectangles remain. The
        // playback counter is reset so the progressive display starts again from window 0.
        midiBarWindows.clear();
        getGroup().getChildren().clear();
        calculateVisualValues(midiSequence);
        displayedWindowCount = 0;
    }
	
	private void calculateVisualValues(MidiSequence midiSequence) {
		TimingDto trackPartTiming = midiSequence
				.getTiming();

		// With no notes the difference stays hugely negative, so keyRange falls to MIN_RANGE.
		double lowKey = Integer.MAX_VALUE;
        double highKey = Integer.MIN_VALUE;
		for (MidiNoteDto midiNote : midiSequence.getNotes()) {
            int key = midiNote.getKey();
            if (key < lowKey) {
                lowKey = key;
            }
            if (key > highKey) {
                highKey = key;
            }
        }
        // Example: keys 60 to 64 span 4, which is raised to 12.
        double keyRange = Math.max(highKey - lowKey, MIN_RANGE);
		
		// Buffer length
		int audioBufferSize = audioConfiguration.getBufferLength();

		// Steps through the range one buffer at a time; the last window is cut short to what
		// remains, for example 464 of 512.
		for (int startSample = rangeStart; startSample < rangeEnd;
				startSample += audioBufferSize) {
			TimingPositionedNotes timingPositionedNotes = midiSequence
					.getTimingPositionedNotes();
			int remaining = rangeEnd - startSample;
			int eventWindowLength = Math.min(audioBufferSize, remaining);
			List<MidiEvent> notesAtWindow = timingPositionedNotes
					.getEventsAtWindow(startSample, eventWindowLength);

			List<MidiBar> midiBars = new CopyOnWriteArrayList<>();
			for (MidiEvent midiEvent : notesAtWindow) {
                if (midiEvent.getType() != MidiEventType.NOTE_ON) {
					continue;
                }
                MidiNoteDto midiNote = midiEvent.getMidiNote();
                Pane midiLayerRoot = getRoot();
				double sampleDuration = AudioUtil.convertNoteDurationToSampleLength
						(trackPartTiming, midiNote);
				// The bar starts at its window's first sample, not the note's exact sample, so
				// bars snap to buffer boundaries.
				double posX = ((double) startSample + viewOffset) / viewLength
						* midiLayerRoot.getPrefWidth();
				// The highest key lands near the top; with keyRange 12 and a height of 130, lowKey
				// is at 12/13*130 = 120.
				double posY = ((keyRange - (midiNote.getKey() - lowKey)) / (keyRange + 1))
						* midiLayerRoot.getPrefHeight();
				double width = (sampleDuration / viewLength) *
						SHRINK_FACTOR * midiLayerRoot.getPrefWidth();
				double height = (1d / keyRange) * SHRINK_FACTOR *  midiLayerRoot.getPrefHeight();

				Rectangle rectangle = new Rectangle(posX, posY, width, height);

				midiBars.add(new MidiBar(rectangle));
				getGroup().getChildren().add(rectangle);
			}

			// Windows with no note-ons still add an empty list, so list indices stay equal to
			// window numbers.
			midiBarWindows.add(midiBars);
		}
	}

}
