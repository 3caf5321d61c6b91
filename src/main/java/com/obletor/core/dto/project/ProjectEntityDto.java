package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public abstract class ProjectEntityDto extends EntityDto implements ChangeDto {

    private final String ownerId;
    private final String projectId;

    /**
     * Id of the entity this one belongs to. Entities that are not nested in another entity belong to their owner.
     */
    public String getParentId() {
        // Overridden by takes and track parts to return their enclosing entity's id.
        return ownerId;
    }
}
