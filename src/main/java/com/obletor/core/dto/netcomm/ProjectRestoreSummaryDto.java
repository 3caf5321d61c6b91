package com.obletor.core.dto.netcomm;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectRestoreSummaryDto {

    /**
     * A restore only downloads: one project file plus its audio and MIDI media.
     */
    private final ServerFileItemDto audioProjectDownload;
    private final List<ServerMediaItemDto> requiredAudioDownloads;
    private final List<ServerMediaItemDto> requiredMidiDownloads;

}
