package com.obletor.core.dto.netcomm;

import com.obletor.core.dto.project.VersionStatusDto;
import com.obletor.core.dto.support.CurrentVersionStatus;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectDataSyncSummaryDto {

    private final CurrentVersionStatus requestorDataFormatStatus;
    /**
     * Keyed by remote member; values use the same VersionStatusDto as ProjectPeerSyncRequestDto.
     */
    private final Map<String, VersionStatusDto> versionStatusByRemoteMember;
    private final ServerFileItemDto projectFileUpload;
    private final List<ServerMediaItemDto> requiredAudioUploads;
    private final List<ServerMediaItemDto> requiredMidiUploads;
    private final List<ServerMediaItemDto> requiredAudioDownloads;
    private final List<ServerMediaItemDto> requiredMidiDownloads;

}
