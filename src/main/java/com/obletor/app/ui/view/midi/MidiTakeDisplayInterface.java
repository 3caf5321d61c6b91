/*
 * Display operations a MIDI take visualizer drives: attach a layer, show the stopped view, show
 * the playback position, clear.
 */
package com.obletor.app.ui.view.midi;

public interface MidiTakeDisplayInterface {
	void setViewLayer(MidiLayer midiLayer);
	void displayStoppedValues();
	void displayPosition(int startPosition, int endPosition);
	void clearDisplay();
}
