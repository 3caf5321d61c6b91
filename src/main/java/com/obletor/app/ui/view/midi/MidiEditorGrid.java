/*
 * Converts between piano-roll pixel coordinates and MIDI note positions: measure, beat, start
 * pulse, key and duration. The measure and beat counts come from the config's observable
 * TimingDto. JavaFX bindings turn them into totals and into pixel widths per sub-beat and per
 * pulse, so those widths follow later changes to timing or gridWidth. getNoteDimensions maps a
 * note to a rectangle. getNoteAtCoordinates, getNoteForX and getNoteForY map pixels back to note
 * fields. The code assumes 960 pulses per beat, and the Y axis is inverted so higher keys sit
 * nearer the top.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.core.dto.project.MidiNoteDto;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.input.MouseEvent;

public class MidiEditorGrid {
	private final DoubleProperty gridWidth = new SimpleDoubleProperty();
	private final DoubleProperty namesWidth = new SimpleDoubleProperty();

	private final IntegerProperty totalBeats = new SimpleIntegerProperty();
	private final IntegerProperty totalSubBeats = new SimpleIntegerProperty();
	private final IntegerProperty totalPulses = new SimpleIntegerProperty();

	private final DoubleProperty subBeatWidth = new SimpleDoubleProperty();
	private final DoubleProperty midiPulseWidth = new SimpleDoubleProperty();

	private final IntegerProperty bodyMeasures = new SimpleIntegerProperty();
	private final IntegerProperty headMeasures = new SimpleIntegerProperty();
	private final IntegerProperty tailMeasures = new SimpleIntegerProperty();
	private final IntegerProperty totalMeasures = new SimpleIntegerProperty();
	private final IntegerProperty beatsPerMeasure = new SimpleIntegerProperty();

	private final double keyHeight;
	private final int subBeatsPerBeat;
	private final int totalKeys;
	private final int startKey;
	private final double gridHeight;

	private final ReadOnlyObjectProperty<TimingDto> timingProperty;
	private int defaultDuration;

	public MidiEditorGrid(MidiEditorConfig config) {
		subBeatsPerBeat = config.getSubBeatsPerBeat();
		keyHeight = config.getKeyHeight();
		totalKeys = config.getTotalKeys();
		startKey = config.getStartKey();
		defaultDuration = config.getSubBeatsSnap();
		// Height is fixed when the grid is built, unlike width, which is a property.
		gridHeight = totalKeys * keyHeight;

		timingProperty = config.getTiming();
		// Keeps the four measure and beat properties in step with later timing changes; the
		// current values are copied just below because adding a listener does not fire it.
		timingProperty.addListener((observable, oldTiming, newTiming) -> {
			bodyMeasures.set(newTiming.getMeasures());
			headMeasures.set(newTiming.getLeadIn());
			tailMeasures.set(newTiming.getTail());
			beatsPerMeasure.set(newTiming.getBeats());
		});
		TimingDto timing = timingProperty.get();
		bodyMeasures.set(timing.getMeasures());
		headMeasures.set(timing.getLeadIn());
		tailMeasures.set(timing.getTail());
		beatsPerMeasure.set(timing.getBeats());

		this.gridWidth.set(config.getGridWidth());
		this.namesWidth.set(config.getNamesWidth());
		// Example: lead-in 1, tail 1, body 8 measures, 4 beats per measure and 4 sub-beats per
		// beat give 10 measures, 40 beats, 160 sub-beats and 38400 pulses; with gridWidth 1600 a
		// sub-beat is 10 px wide and a pulse about 0.0417 px.
		totalMeasures.bind(Bindings.add(Bindings.add(headMeasures, tailMeasures), bodyMeasures));
		totalBeats.bind(Bindings.multiply(beatsPerMeasure, totalMeasures));
		totalSubBeats.bind(Bindings.multiply(subBeatsPerBeat, totalBeats));
		totalPulses.bind(Bindings.multiply(960, totalBeats));
		subBeatWidth.bind(Bindings.divide(this.gridWidth, totalSubBeats));
		midiPulseWidth.bind(Bindings.divide(this.gridWidth, totalPulses));
	}

	public double getGridWidth() {
		return gridWidth.get();
	}
	public DoubleProperty gridWidth() {
		return gridWidth;
	}
	public double getNamesWidth() {
		return namesWidth.get();
	}
	public DoubleProperty namesWidth() {
		return namesWidth;
	}
	public double getGridHeight() {
		return keyHeight * totalKeys;
	}
	public double getSubBeatWidth() {
		return subBeatWidth.get();
	}
	public double getKeyHeight() {
		return keyHeight;
	}
	/**
	 * x = ((measure * beatsPerMeasure + beat) * subBeatsPerBeat + subBeat) * subBeatWidth; for
	 * measure 1, beat 2, sub-beat 3 with 4/4 and 10 px this gives (6*4+3)*10 = 270.
	 */
	public double getNoteXBySubBeat(int measure, int beat, int subBeat) {
		int measureBeats = measure * beatsPerMeasure.get();
		int beatSubNotes = (measureBeats + beat)
				* subBeatsPerBeat + subBeat;
		return beatSubNotes * subBeatWidth.get();
	}

	public double getNoteX(int measure, int beat, int pulse) {
		// Integer division snaps the pulse down to its sub-beat; with 4 sub-beats per beat, pulse
		// 500 gives 2000/960 = 2.
		int subBeat = pulse * subBeatsPerBeat / 960;
		int measureBeats = measure * beatsPerMeasure.get();
		int beatSubNotes = (measureBeats + beat) * subBeatsPerBeat + subBeat;
		return beatSubNotes * subBeatWidth.get();
	}

	public GridNoteDimensionsDto getNoteDimensions(MidiNoteDto midiNote) {
		double noteX = getNoteX(midiNote);
		double noteY = getNoteY(midiNote);
		// Width is capped at the distance to the right edge, so a long note is never drawn past
		// the grid.
		double maxNoteWidth = gridWidth.get() - noteX;
		double noteWidth = Math.min(getNoteWidth(midiNote), maxNoteWidth);
		double noteHeight = getKeyHeight();

		GridNoteDimensionsDto gridNote = GridNoteDimensionsDto.builder()
				.x(noteX).y(noteY).width(noteWidth).height(noteHeight).build();
		return gridNote;
	}

	private double getNoteX(MidiNoteDto note) {
		return getNoteX(note.getMeasure(), note.getBeat(), note.getStart());
	}

	private double getNoteY(MidiNoteDto gridNote) {
		return getNoteY(gridNote.getKey());
	}

	private double getNoteWidth(MidiNoteDto note) {
		// Width is the duration in pulses times the pulse width, rounded to two decimals; 960
		// pulses at 0.041666 px each gives 40.0.
		return Math.round(note.getDuration()
				* midiPulseWidth.get() * 100d) / 100d;
	}

	/**
	 * startKey sits in the bottom row; each higher key moves up one keyHeight. For example, with
	 * 88 keys of 10 px, startKey gets y 870 and startKey + 1 gets y 860.
	 */
	public double getNoteY(int keyNumber) {
		return gridHeight - keyHeight - (keyNumber - startKey) * keyHeight;
	}

	/**
	 * The end is placed half a sub-beat short, so that setDuration's truncation plus one gives
	 * exactly defaultDuration: a gap of 3.5 sub-beats truncates to 3, plus 1 gives 4.
	 */
	public double getDefaultEndX(double startX) {
		return startX + subBeatWidth.get() * (defaultDuration - .5);
	}

	/**
	 * All three setters share one builder; any field they don't set keeps the builder's default.
	 */
	public MidiNoteDto getNoteAtCoordinates(double startX, double y, double endX) {
		MidiNoteDto.MidiNoteDtoBuilder<?, ?> builder = MidiNoteDto.builder();
		setBeatLocation(startX, builder);
		setKey(y, builder);
		setDuration(startX, endX, builder);
		return builder.build();
	}

	public double getNoteArc() {
		return keyHeight / 2d;
	}

	public int getTotalKeys() {
		return totalKeys;
	}

	public int getTotalSubBeats() {
		return totalSubBeats.get();
	}

	public int getTotalMeasures() {
		return totalMeasures.get();
	}

	public int getBodyMeasures() {
		return bodyMeasures.get();
	}

	public int getLeadInMeasures() {
		return headMeasures.get();
	}

	public int getTailMeasures() {
		return tailMeasures.get();
	}

	public int getBeatsPerMeasure() {
		return beatsPerMeasure.get();
	}

	public int getSubBeatsPerBeat() {
		return subBeatsPerBeat;
	}

	public MidiNoteDto getNoteForX(double x) {
		MidiNoteDto.MidiNoteDtoBuilder<?, ?> builder = MidiNoteDto.builder();
		setBeatLocation(x, builder);
		MidiNoteDto note = builder.build();
		return note;
	}

	public MidiNoteDto getNoteForY(double y) {
		MidiNoteDto.MidiNoteDtoBuilder<?, ?> builder = MidiNoteDto.builder();
		setKey(y, builder);

		MidiNoteDto gridNote = builder.build();
		return gridNote;
	}

	/**
	 * Duration in sub-beats, first taken from the config's sub-beat snap.
	 */
	public void setDefaultDuration(int duration) {
		this.defaultDuration = duration;
	}

	double getDefaultEndGridX(double startX) {
		return limitGridX(getDefaultEndX(startX));
	}
	double getGridY(MouseEvent pressedEvent) {
		return limit(pressedEvent.getY(), getGridHeight());
	}
	double getGridX(MouseEvent pressedEvent) {
		return limitGridX(pressedEvent.getX());
	}
	double limitGridX(double x) {
		return limit(x, getGridWidth());
	}
	/**
	 * Clamps the value to the range 0 to upper - 1, keeping mouse positions inside the grid.
	 */
	private double limit(double value, double upper) {
		return Math.min(upper - 1, Math.max(0, value));
	}

	private void setKey(double y, MidiNoteDto.MidiNoteDtoBuilder<?, ?> builder) {
		// Inverse of getNoteY: with a grid 880 px high and keys 10 px high, y 875 gives
		// (880-875)/10 = 0.5, which truncates to 0, so startKey.
		int key = (int) ((gridHeight - y) / keyHeight) + startKey;
		builder.key(key);
	}

	private void setBeatLocation(double x, MidiNoteDto.MidiNoteDtoBuilder<?, ?> builder) {
		// This local shadows the totalSubBeats field. Example: x 175 at 10 px gives sub-beat 17;
		// with 4 sub-beats per beat and 4 beats per measure that is measure 1, beat 0, sub-beat 1,
		// start pulse 240.
		int totalSubBeats = (int) (x / subBeatWidth.get());

		int measure = totalSubBeats / subBeatsPerBeat / beatsPerMeasure.get();
		int beat = (totalSubBeats / subBeatsPerBeat) % beatsPerMeasure.get();
		int subBeat = totalSubBeats % subBeatsPerBeat;
		int start = subBeat * 960 / subBeatsPerBeat;

		builder
		.measure(measure)
		.beat(beat)
		.start(start);
	}

	private void setDuration(double x1, double x2, MidiNoteDto.MidiNoteDtoBuilder<?, ?> builder) {
		// Minimum duration is 1 sub-beat
		int subBeatDuration = (int) ((x2 - x1) / subBeatWidth.get()) + 1;
		// Sub-beats become pulses: 3 sub-beats at 4 per beat give 3*960/4 = 720.
		int pulseDuration = subBeatDuration * 960 / subBeatsPerBeat;
		builder.duration(pulseDuration);
	}

	public int getTotalPulses() {
		return totalPulses.get();
	}

	public int getStartKey() {
		return startKey;
	}

	public boolean isInRange(MidiNoteDto midiNote) {
		// The start pulse is counted from the grid origin; a note starting on the very last pulse
		// counts as out of range, because the test is strictly below totalPulses - 1.
		int noteStartPulse = (midiNote.getMeasure()
				* beatsPerMeasure.get() + midiNote.getBeat())
				* 960 + midiNote.getStart();
		return noteStartPulse < totalPulses.get() - 1;
	}
}
