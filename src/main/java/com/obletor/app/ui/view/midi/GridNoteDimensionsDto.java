/*
 * Immutable position and size of a note on the grid, with Lombok-generated getters and builder.
 */
package com.obletor.app.ui.view.midi;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class GridNoteDimensionsDto {

    private final double x;
    private final double y;
    private final double width;
    private final double height;
}
