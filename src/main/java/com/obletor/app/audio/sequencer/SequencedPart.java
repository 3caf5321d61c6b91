/*
 * Describes a part the sequencer can play: its id and name, timing and tempo properties, count-off
 * and click-demo flags, and the positions of its body and tail.
 */
package com.obletor.app.audio.sequencer;

import com.obletor.core.dto.project.TimingDto;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;

public interface SequencedPart {

    int getLength();

    int getBodyLength();

    String getId();

    TimingDto getTiming();

    ReadOnlyObjectProperty<TimingDto> timingProperty();

    boolean isCountOff();

    ReadOnlyObjectProperty<TimingDto> targetTimingProperty();

    boolean isClickDemo();

    String getName();

    StringProperty nameProperty();

    IntegerProperty tempoProperty();

    IntegerProperty beatsProperty();

    IntegerProperty measuresProperty();

    IntegerProperty leadInProperty();

    IntegerProperty tailProperty();

    int getTailLength();

    int getBodyEndPosition();

    int getBodyStartPosition();

    /**
     * RecordPositions adds the crossfade length to this value to size each part's record buffers.
     */
    int getTailEndPosition();
}
