/*
 * Project-level entity holding the data format and save versions and the save and open timestamps;
 * accept passes it to the visitor.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectInfoDto extends ProjectEntityDto {

    private final int dataFormatVersion;
    private final int saveVersion;
    private final long saveTimestamp;
    private final long openTimestamp;

    public void accept(ProjectDtoVisitor visitor) {
        visitor.visit(this);
    }
}
