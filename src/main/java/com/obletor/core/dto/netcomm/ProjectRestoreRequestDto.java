package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Asks to restore the given project for the given user.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ProjectRestoreRequestDto {

    private final String projectId;
    private final String userId;

}
