/*
 * Received message whose payload is a LicenseStatusDto. process forwards the decoded status to
 * LicenseService.updateLicenseStatus, which stores it and notifies listeners such as
 * FeaturesService. getMessageType names the message after the LICENSE_UPDATE_NOTIFICATION client
 * message.
 */
package com.obletor.app.license;

import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.netcomm.msg.ClientMessages;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

public class LicenseUpdateNotification extends DtoReceiveMessage<LicenseStatusDto> {

    private final LicenseService licenseService;

    public LicenseUpdateNotification(MessageConfig messageConfig, LicenseService licenseService) {
        super(messageConfig, LicenseStatusDto.class);
        this.licenseService = licenseService;
    }

    @Override
    public void process() {
        LicenseStatusDto licenseStatusDto = getDto();
        licenseService.updateLicenseStatus(licenseStatusDto);
    }

    @Override
    public String getMessageType() {
        return ClientMessages.LICENSE_UPDATE_NOTIFICATION.name();
    }
}
