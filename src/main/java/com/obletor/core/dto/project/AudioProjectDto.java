package com.obletor.core.dto.project;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * A whole project: the on-disk project format and the project data sent to peers.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class AudioProjectDto {

    /**
     * Id of the project's owner; the owner's own entities are held in owner, not in remotes.
     */
    private final String ownerId;
    private final ProjectInfoDto projectInfo;
    private final ProjectPreferencesDto projectPreferences;
    private final List<ProjectMemberDto> members;
    private final OwnerComponentsDto owner;
    // components by member id
    @Singular("addRemote")
    private final Map<String, RemoteComponentsDto> remotes;

    /**
     * Returns null when no components are recorded for that member id.
     */
    public RemoteComponentsDto getRemote(String memberId) {
        return remotes.get(memberId);
    }
}
