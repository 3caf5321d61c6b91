/*
 * Immutable settings for the MIDI editor grid, built through a Lombok builder that subclasses can
 * extend and read through generated getters; timing is a read-only JavaFX property whose value can
 * still change.
 */
package com.obletor.app.ui.view.midi;

import com.obletor.core.dto.project.TimingDto;

import javafx.beans.property.ReadOnlyObjectProperty;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class MidiEditorConfig {
    private final double gridWidth;
    private final double namesWidth;
    private final double keyHeight;
    private final int totalKeys;
    private final int startKey;
    private final int subBeatsPerBeat;
    private final int subBeatsSnap;
    private final ReadOnlyObjectProperty<TimingDto> timing;

}
