package com.obletor.core.dto.netcomm;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

/**
 * Requests upload of log files for a requestor; log files are added one at a time with addLogFile.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class UserLogsUploadRequestDto {

    private final String requestorId;

    @Singular("addLogFile")
    private final List<ServerFileItemDto> logFiles;

}
