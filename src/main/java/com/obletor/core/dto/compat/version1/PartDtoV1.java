/*
 * Version 1 part entity that carries only a TimingDto beyond the fields of ProjectEntityDto.
 */
package com.obletor.core.dto.compat.version1;

import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.dto.project.TimingDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class PartDtoV1 extends ProjectEntityDto {

    private final TimingDto timing;
}
