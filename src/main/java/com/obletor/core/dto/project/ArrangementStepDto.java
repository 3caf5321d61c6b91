package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * One step of an arrangement, pointing at a part and repeating it reps times.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ArrangementStepDto extends ProjectEntityDto {

    private final String arrangementId;
    private final String partId;
    private final int reps;
}
