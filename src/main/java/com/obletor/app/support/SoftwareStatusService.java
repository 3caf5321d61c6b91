/*
 * Asks the server asynchronously whether a software update is available, sending this build's
 * version and operating system and routing the reply to one of two caller callbacks.
 */
package com.obletor.app.support;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.support.SoftwareVersionRequestMessage;
import com.obletor.core.dto.support.SoftwareStatusDto;
import com.obletor.core.dto.support.VersionCheckSummaryDto;
import com.obletor.core.netcomm.msg.dto.support.VersionCheckResultDto;
import com.obletor.core.util.OSDetection;

import java.util.function.Consumer;

/**
 * Determines the software update availability
 */
@Singleton
public class SoftwareStatusService {

    private final ClientComm clientComm;

    @Inject
    public SoftwareStatusService(ClientComm clientComm) {
        this.clientComm = clientComm;
    }

    public void checkForSoftwareUpdates(
        Consumer<VersionCheckSummaryDto> versionCheckSummary,
        Consumer<String> errorCallback) {

        // The version sent is fixed in code, not read from the build.
        SoftwareStatusDto softwareStatus = SoftwareStatusDto.builder()
            .softwareVersion("1.0.6")
            .operatingSystem(OSDetection.OPERATING_SYSTEM)
            .build();

        SoftwareVersionRequestMessage requestMessage = SoftwareVersionRequestMessage.builder()
            .requestDto(softwareStatus)
            .responseCallback(r -> handleSuccess(r, versionCheckSummary, errorCallback))
            .errorCallback(e -> handleError(errorCallback))
            .build();

        // Returns without waiting; the callbacks run later, on whichever thread ClientComm uses
        // for replies.
        clientComm.sendRequestAsync(requestMessage);
    }

    private void handleSuccess(VersionCheckResultDto result,
                               Consumer<VersionCheckSummaryDto> successCallback,
                               Consumer<String> errorCallback) {
        // TODO: Log in menu options if this fails
        // TODO: Show some sort of visual indicator that this is being performed
        if(result.getSuccess()) {
            successCallback.accept(result.getValue());
        }
        else {
            errorCallback.accept("Request Failed");
        }
    }

    private void handleError(Consumer<String> errorCallback) {
        // TODO: Check timeout vs. other errors
        errorCallback.accept("Timeout");
    }
}
