/*
 * Checks that a musician whose licence status from the server is FREE has no video chat available.
 * The server and the musician are opened together in try-with-resources, so both are closed after
 * the check. The features service is initialised before the login, and only then is the licence
 * status fetched.
 */
package com.obletor.app.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obletor.app.main.TestMusician;
import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.dto.license.SoftwareLicenseType;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeaturesServiceTest {

    @TempDir
    Path dataDir;

    @Test
    void freeLicenceLeavesVideoChatUnavailable() throws Exception {
        try (StandInServerSupport server = new StandInServerSupport();
             TestMusician musician = new TestMusician(dataDir, server, "alice")) {
            FeaturesService featuresService = musician.get(FeaturesService.class);
            featuresService.initialize();
            musician.logIn();
            // what the program asks when a session starts
            CompletableFuture<LicenseStatusDto> status = new CompletableFuture<>();
            // The callbacks feed a CompletableFuture. An error completes it with an
            // AssertionError, so status.get fails with that error, or times out after ten seconds
            // if no callback arrives.
            musician.get(LicenseService.class).retrieveLicenseStatus(status::complete,
                    error -> status.completeExceptionally(new AssertionError(error)));

            assertEquals(SoftwareLicenseType.FREE, status.get(10, TimeUnit.SECONDS).getSoftwareLicense().getType());
            // the call icon of a connection is bound to this; an incoming call is declined with it
            assertFalse(featuresService.isVideoChatAvailable());
        }
    }
}
