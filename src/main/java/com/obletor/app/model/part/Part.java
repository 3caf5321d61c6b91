/*
 * Base part entity that keeps a TimingDto and values derived from it: the individual timing fields
 * and the total and body lengths as observable integers, and four sample positions as plain ints.
 * All derived values are recomputed together only in setTiming, from AudioUtil conversions of
 * tempo, beats and a count in measures. The timing property also drives listeners, including the
 * history listener added by setupChangeTracking. Both timingProperty and targetTimingProperty
 * expose that same property.
 */
package com.obletor.app.model.part;

import com.obletor.app.audio.sequencer.SequencedPart;
import com.obletor.app.model.entity.PositionedEntity;
import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

public abstract class Part extends ProjectEntity
        implements SequencedPart, PositionedEntity {
    /**
     * The current timing, which is the single source for every derived field below.
     */
    private final ObjectProperty<TimingDto> timing = new SimpleObjectProperty<>();
    private final IntegerProperty length = new SimpleIntegerProperty();
    private final IntegerProperty bodyLength = new SimpleIntegerProperty();
    private final IntegerProperty position = new SimpleIntegerProperty();
    //Timing
    private final IntegerProperty tempo = new SimpleIntegerProperty();
    private final IntegerProperty beats = new SimpleIntegerProperty();
    private final IntegerProperty measures = new SimpleIntegerProperty();
    private final IntegerProperty leadIn = new SimpleIntegerProperty();
    private final IntegerProperty tail = new SimpleIntegerProperty();
    //Sample position
    private int tailLength;
    private int bodyEndPosition;
    private int bodyStartPosition;
    private int tailEndPosition;

    public Part() {
        super();
    }

    public Part(String partId) {
        super(partId);
    }

    public void setTiming(TimingDto timing) {
        setupNewTiming(timing);
    }

    @Override
    public TimingDto getTiming() {
        return timing.get();
    }

    @Override
    public IntegerProperty tempoProperty() {
        return tempo;
    }

    @Override
    public IntegerProperty beatsProperty() {
        return beats;
    }

    @Override
    public IntegerProperty measuresProperty() {
        return measures;
    }

    @Override
    public IntegerProperty leadInProperty() {
        return leadIn;
    }

    @Override
    public IntegerProperty tailProperty() {
        return tail;
    }

    @Override
    public int getLength() {
        return length.get();
    }

    public IntegerProperty length() {
        return length;
    }

    @Override
    public int getBodyLength() {
        return bodyLength.get();
    }

    public IntegerProperty bodyLength() {
        return bodyLength;
    }

    @Override
    public int getPosition() {
        return position.get();
    }

    public void setPosition(int position) {
        this.position.set(position);
    }

    public void addTimingChangeListener(ChangeListener<? super TimingDto> listener) {
        // Removing first keeps a single registration when the same listener is passed again.
        timing.removeListener(listener);
        timing.addListener(listener);
    }

    public void removeTimingListener(ChangeListener<? super TimingDto> listener) {
        timing.removeListener(listener);
    }

    @Override
    public void setupChangeTracking(HistoryListener historyListener) {
        super.setupChangeTracking(historyListener);
        // Timing replacements reach the history listener; the tempo, length and other derived
        // properties are not added here.
        timing.addListener(historyListener);
    }

    @Override
    public boolean isCountOff() {
        // Parts are never count-off or click-demo material, so both flags are fixed to false.
        return false;
    }

    @Override
    public boolean isClickDemo() {
        return false;
    }

    @Override
    public int getTailLength() {
        return tailLength;
    }

    @Override
    public int getBodyEndPosition() {
        return bodyEndPosition;
    }

    @Override
    public int getBodyStartPosition() {
        return bodyStartPosition;
    }

    @Override
    public int getTailEndPosition() {
        return tailEndPosition;
    }

    private void setupNewTiming(TimingDto timing) {
        // The timing property is set first, so its listeners run while the derived fields still
        // hold the previous timing's values. The timing must not be null, since its fields are
        // read below.
        this.timing.set(timing);

        tempo.set(timing.getTempo());
        beats.set(timing.getBeats());
        measures.set(timing.getMeasures());
        leadIn.set(timing.getLeadIn());
        tail.set(timing.getTail());

        int totalSampleLength = AudioUtil.convertTimingToTotalSampleLength(timing);
        length.set(totalSampleLength);
        bodyLength.set(AudioUtil.convertTimingToBodySampleLength(timing));

        // tailLength covers the tail measures, bodyStart the leadIn measures and bodyEnd leadIn
        // plus measures; for example, leadIn 1, measures 4 and tail 1 place the body between the
        // offsets of 1 and 5 measures with a one-measure tail, and tailEndPosition is simply the
        // total length.
        tailLength = AudioUtil.convertTimingToTotalSampleLength(
                timing.getTempo(), timing.getBeats(), timing.getTail());
        bodyEndPosition = AudioUtil.convertTimingToTotalSampleLength(
                timing.getTempo(), timing.getBeats(), timing.getLeadIn() + timing.getMeasures());
        bodyStartPosition = AudioUtil.convertTimingToTotalSampleLength(
                timing.getTempo(), timing.getBeats(), timing.getLeadIn());
        tailEndPosition = totalSampleLength;
    }

    @Override
    public ReadOnlyObjectProperty<TimingDto> timingProperty() {
        return timing;
    }

    @Override
    public ReadOnlyObjectProperty<TimingDto> targetTimingProperty() {
        return timing;
    }

}
