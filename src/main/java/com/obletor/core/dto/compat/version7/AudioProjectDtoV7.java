package com.obletor.core.dto.compat.version7;

import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * A project in data format version 7 (takes record their format; comments are part of the project).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDtoV7 {

    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDto projectPreferences;
    @Singular("addMember")
    private final List<ProjectMemberDto> members;
    /**
     * Has its own component types, because the version 5 ones lack comments and hold older track
     * parts and takes.
     */
    private final OwnerComponentsDtoV7 owner;
    // components by member id
    @Singular("addRemote")
    private final Map<String, RemoteComponentsDtoV7> remotes;
}
