package com.obletor.core.dto.project;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * An arrangement entity. stepIdList is a plain list, so it may be null, while steps builds as
 * empty if unset.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ArrangementDto extends ProjectEntityDto {

    // ids of the steps in play order
    private final List<String> stepIdList;
    /**
     * The order of steps follows the addStep calls; nothing here keeps it aligned with stepIdList.
     */
    @Singular("addStep")
    private final List<ArrangementStepDto> steps;
}
