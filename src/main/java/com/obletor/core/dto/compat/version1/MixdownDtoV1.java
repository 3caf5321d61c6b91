package com.obletor.core.dto.compat.version1;

import com.obletor.core.dto.project.ProjectEntityDto;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A mixdown, the predecessor of an arrangement.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class MixdownDtoV1 extends ProjectEntityDto {

    // ids of the steps in play order
    private final List<String> stepIdList;
    /**
     * Play order comes from stepIdList, not from the order of this list.
     */
    private final List<MixdownStepDtoV1> steps;
}
