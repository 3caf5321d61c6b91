/*
 * One mixdown step as a project entity: the id of a part and a repeat count, reps.
 */
package com.obletor.core.dto.compat.version1;

import com.obletor.core.dto.project.ProjectEntityDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class MixdownStepDtoV1 extends ProjectEntityDto {

    private final String partId;
    private final int reps;
}
