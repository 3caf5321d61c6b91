/*
 * Derived total sample length of a timing property, recomputed lazily through AudioUtil after the
 * property changes.
 */
package com.obletor.app.model.track.trackpart;

import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;

public class TimingLengthBinding extends ObjectBinding<Integer> {

    private final ObjectProperty<TimingDto> timingProperty;

    public TimingLengthBinding(ObjectProperty<TimingDto> timingProperty) {
        this.timingProperty = timingProperty;
        // Each timing change only invalidates this binding, so computeValue runs on the next read
        // rather than on every change.
        bind(timingProperty);
    }

    @Override
    protected Integer computeValue() {
        TimingDto timing = timingProperty.get();
        if (timing == null) {
            // A missing timing, as before the part is configured, gives length 0 instead of
            // failing.
            return 0;
        }
        int length = AudioUtil.convertTimingToTotalSampleLength(timing);
        return length;
    }
}
