/*
 * Singleton factory that creates a new MarkerLayer around the given timing property on every call.
 */
package com.obletor.app.ui.view.common;

import com.google.inject.Singleton;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.property.ReadOnlyObjectProperty;

@Singleton
public class MarkerLayerInjectory {

    public MarkerLayer createMarkerLayer(ReadOnlyObjectProperty<TimingDto> timing) {
        return new MarkerLayer(timing);
    }
}
