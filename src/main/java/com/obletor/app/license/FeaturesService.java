/*
 * Turns license status into feature flags for the UI. initialize registers handleResponse with
 * LicenseService before initializing it, so every status stored from then on reaches the flag,
 * including the first one after a session starts.
 */
package com.obletor.app.license;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.dto.license.SoftwareLicenseDto;
import com.obletor.core.dto.license.SoftwareLicenseType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
public class FeaturesService {

    /**
     * False until a status arrives; it is a JavaFX property, so bound UI updates when it changes.
     */
    private final BooleanProperty videoChatAvailable = new SimpleBooleanProperty(false);

    private final LicenseService licenseService;

    @Inject
    public FeaturesService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    public void initialize() {
        licenseService.addLicenseStatusListener(this::handleResponse);
        licenseService.initialize();
    }

    public BooleanProperty videoChatAvailableProperty() {
        return videoChatAvailable;
    }

    private void handleResponse(LicenseStatusDto licenseStatusDto) {
        SoftwareLicenseDto softwareLicense = licenseStatusDto.getSoftwareLicense();
        // True only for a STANDARD license; any other type turns video chat off again.
        videoChatAvailable.set(softwareLicense.getType() == SoftwareLicenseType.STANDARD);
    }

    public boolean isVideoChatAvailable() {
        return videoChatAvailable.get();
    }
}
