/*
 * Persists queued project invite requests, each wrapped with its retry count, as one JSON list in
 * projectInviteRequests.json, with a single instance shared by the injector.
 */
package com.obletor.app.storage.messages;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.storage.common.FileService;
import com.obletor.core.dto.project.ProjectMemberStatusDto;

import java.lang.reflect.Type;
import java.util.List;

@Singleton
public class ProjectInviteRequestStorage
    extends ServerMessageStorage<ProjectMemberStatusDto> {
    /**
     * The full nested generic type lets Gson rebuild each wrapper and its DTO, which type erasure
     * would otherwise lose.
     */
    private static final Type SERVER_MESSAGES_TYPE = new TypeToken<List<ServerMessageDto<ProjectMemberStatusDto>>>() {
    }.getType();

    @Inject
    public ProjectInviteRequestStorage(FileService fileService) {
        super("projectInviteRequests.json", SERVER_MESSAGES_TYPE, fileService);
    }
}
