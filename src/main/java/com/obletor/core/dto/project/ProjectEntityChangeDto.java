package com.obletor.core.dto.project;

import lombok.experimental.SuperBuilder;

/**
 * The common entity values of a changed project entity.
 */
@SuperBuilder(toBuilder = true)
public class ProjectEntityChangeDto extends ProjectEntityDto {
}
