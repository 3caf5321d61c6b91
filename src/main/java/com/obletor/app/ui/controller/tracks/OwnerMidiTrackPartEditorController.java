/*
 * Drives the MIDI note editor for one owner MIDI track part. setTrackPart builds a
 * MidiEditorContext over the editor, note list and measure heading panes, links the two scroll
 * bars to those panes and redraws the grid when its width, the part's timing or the edit sequence
 * changes. Horizontal zoom multiplies the grid width: the two button handlers double or halve it,
 * bounded below by 1 and above by the part's total beats. setTrackPart must run after FXML
 * injection and before either zoom handler, since both read the track part and depend on the width
 * binding it sets up.
 */
package com.obletor.app.ui.controller.tracks;

import com.google.inject.Inject;
import com.obletor.app.audio.midi.EditableMidiSequence;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrackPartEditor;
import com.obletor.app.ui.services.LayoutService;
import com.obletor.app.ui.view.midi.MidiEditorConfig;
import com.obletor.app.ui.view.midi.MidiEditorContext;
import com.obletor.app.ui.view.midi.MidiEditorContextInjectory;
import com.obletor.app.ui.view.track.CustomScrollBarConfiguration;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;

public class OwnerMidiTrackPartEditorController {

	// ---FXML---
	@FXML
	private ScrollPane editorScrollView;
	@FXML
	private Pane midiEditor;
	
	@FXML
	private ScrollPane noteListScrollView;
	@FXML
	private Pane noteListView;

	@FXML
	private ScrollPane measureHeadingsScrollView;
	@FXML
	private Pane measureHeadings;

	@FXML
	private ScrollBar verticalScrollBar;
	@FXML
	private ScrollBar horizontalScrollBar;
	
	// ---Injected---
	private final MidiEditorContextInjectory midiEditorContextInjectory;
	private final LayoutService layoutService;
	/**
	 * Horizontal zoom multiplier; the grid width is bound to the editor's preferred width times
	 * this value, so 2 makes the grid twice as wide as the visible column.
	 */
	private final DoubleProperty zoomFactor = new SimpleDoubleProperty(1); // x times larger
	private final CustomScrollBarConfiguration scrollBarConfig;
	
	// ---
	private MidiEditorContext midiEditorContext;

	private OwnerMidiTrackPart trackPart;
	
	@Inject
	public OwnerMidiTrackPartEditorController(LayoutService layoutService,
			MidiEditorContextInjectory midiEditorContextInjectory,
			CustomScrollBarConfiguration scrollBarConfig) {
		this.layoutService = layoutService;
		this.midiEditorContextInjectory = midiEditorContextInjectory;
		this.scrollBarConfig = scrollBarConfig;
	}

	public void setTrackPart(OwnerMidiTrackPart trackPart) {
		this.trackPart = trackPart;
		OwnerMidiTrackPartEditor trackPartEditor = trackPart.getTrackPartEditor();

		editorScrollView.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
		measureHeadingsScrollView.prefWidthProperty().bind(layoutService.columnThreePrefWidth());
		
		// TODO have it easily map to keyboard
		MidiEditorConfig config = MidiEditorConfig.builder()
				.gridWidth(0)
				.namesWidth(130)
				.keyHeight(20)
				.totalKeys(46)
				.startKey(35)
				.timing(trackPart.timingProperty())
				.subBeatsPerBeat(4)
				.subBeatsSnap(2)
				.build();
		midiEditorContext = midiEditorContextInjectory.createMidiEditorContext(
				midiEditor, noteListView, measureHeadings, config);
		
		scrollBarConfig.configureVerticalScrollBar(verticalScrollBar, editorScrollView, noteListScrollView);
		scrollBarConfig.configureHorizontalScrollBar(horizontalScrollBar, editorScrollView, measureHeadingsScrollView);
		
		DoubleProperty gridWidth = midiEditorContext.gridWidth();
		// Every grid width change redraws the grid, whether the column was resized or the zoom
		// changed.
		gridWidth.addListener((ob, ov, nv) -> {
			midiEditorContext.drawGrid();
		});
		gridWidth.bind(Bindings.multiply(editorScrollView.prefWidthProperty(), zoomFactor));
		
		trackPart.timingProperty().addListener((ob, ov, nv) -> {
			midiEditorContext.drawGrid();
		});
		// Each new edit sequence from the part editor goes through updateEditSequence, which
		// stores it in the context and redraws.
		trackPartEditor.setEditSequenceListener(this::updateEditSequence);
	}

	// ---EVENTS---
	@FXML
	public void increaseHorizontalZoom() {
		// Doubling is capped at the part's total beats. With 4 measures of 4 beats the cap is 16,
		// so a zoom of 8 becomes 16, and 16 stays 16.
		double newZoomValue = zoomFactor.get() * 2;
		TimingDto timing = trackPart.getTiming();
		int totalBeats = timing.getMeasures() * timing.getBeats();
		if (newZoomValue > totalBeats) {
			zoomFactor.set(totalBeats);
		} else {
			zoomFactor.set(newZoomValue);
		}
	}

	@FXML
	public void decreaseHorizontalZoom() {
		// Halving never drops below 1, so the grid is never narrower than the visible column. With
		// a cap of 12, the zoom steps down from 12 to 6, 3 and 1.5, then to 1.
		double newZoomValue = zoomFactor.get() / 2;
		zoomFactor.set(Math.max(newZoomValue, 1));
	}

	// ---TRACK PART EDITOR---
	/**
	 * Update the current values on the screen based on the new edits the track
	 * part editor had
	 */
	private void updateEditSequence(EditableMidiSequence editSequence) {
		// The context must hold the new sequence before drawGrid, or the redraw would still show
		// the previous edits.
		midiEditorContext.setEditSequence(editSequence);
		midiEditorContext.drawGrid();
	}
}
