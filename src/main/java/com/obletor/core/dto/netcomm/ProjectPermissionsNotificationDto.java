package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Notice about permissions on the project given by id.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ProjectPermissionsNotificationDto {

    private final String projectId;

}
