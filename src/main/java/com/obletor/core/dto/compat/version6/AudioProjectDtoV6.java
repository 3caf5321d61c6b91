package com.obletor.core.dto.compat.version6;

import com.obletor.core.dto.compat.version5.OwnerComponentsDtoV5;
import com.obletor.core.dto.compat.version5.RemoteComponentsDtoV5;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * A project in data format version 6 (same shape as version 5; takes have no format yet).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDtoV6 {

    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDto projectPreferences;
    @Singular("addMember")
    private final List<ProjectMemberDto> members;
    /**
     * Reuses the version 5 component types, so a version 6 project holds exactly the version 5
     * data.
     */
    private final OwnerComponentsDtoV5 owner;
    // components by member id
    @Singular("addRemote")
    private final Map<String, RemoteComponentsDtoV5> remotes;
}
