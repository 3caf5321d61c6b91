/*
 * Project entity holding comment text plus the id and CommentType of the entity it is attached to.
 */
package com.obletor.core.dto.comment;

import com.obletor.core.dto.project.ProjectEntityDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class CommentDto extends ProjectEntityDto {

    private final String text;
    private final String targetId;
    private final CommentType targetType;

}
