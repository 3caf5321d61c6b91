/*
 * Checks the licence view and the licence calls for an online musician on a free licence. One test
 * loads the licence view, waits for the storage label, then checks the licence name and that the
 * upgrade and subscription controls stay hidden. The other test calls the purchase and portal
 * actions directly and confirms the licence stays free and video chat stays unavailable.
 */
package com.obletor.app.ui.controller.license;

import static com.obletor.app.main.TestFx.await;
import static com.obletor.app.main.TestFx.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obletor.app.license.FeaturesService;
import com.obletor.app.license.LicenseService;
import com.obletor.app.main.TestMusician;
import com.obletor.app.netcomm.client.ClientException;
import com.obletor.app.ui.view.loader.ResourceLoader;
import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.dto.license.SoftwareLicenseType;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Parent;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductLicenseControllerTest {

    @TempDir
    Path dataDir;

    private TestMusician program;

    @BeforeEach
    void goOnline() throws Exception {
        // Each test gets a musician program that is online, which the licence and storage calls
        // below need.
        program = TestMusician.online(dataDir);
    }

    @AfterEach
    void close() {
        program.close();
    }

    @Test
    void showsTheFreeLicenceAndStorageWithNoUpgradeOffered() throws Exception {
        Parent view = call(() -> program.get(ResourceLoader.class)
                .<Parent, ProductLicenseController>load("/fxml/license/ProductLicense.fxml").getRoot());

        // The storage usage text arrives after the view loads, so it is awaited before the other
        // labels are read.
        await(() -> "0B".equals(((Label) view.lookup("#storageUsage")).getText()), "the storage used shows");
        assertEquals("Free Version 1.0", ((Label) view.lookup("#softwareLicense")).getText());
        assertFalse(view.lookup("#licenseUpgradeAvailable").isVisible());
        assertFalse(view.lookup("#storageSubscriptionAvailable").isVisible());
        assertFalse(view.lookup("#manageSubscription").isVisible());
        assertFalse(program.get(FeaturesService.class).isVideoChatAvailable());
    }

    @Test
    void purchasesAndTheSubscriptionPortalAreRefusedAndTheLicenceStaysFree() {
        LicenseService licenses = program.get(LicenseService.class);

        // the refused checkout brings no session to open in the browser
        assertThrows(ClientException.class, () -> licenses.launchLicensePurchase("standard"));
        assertThrows(ClientException.class, () -> licenses.launchSubscriptionPurchase("storage"));
        // The portal call must return without throwing, unlike the two purchase calls above it.
        licenses.launchSubscriptionPortal();

        AtomicReference<LicenseStatusDto> status = new AtomicReference<>();
        // status.get() is read right after this call, so the test relies on the success callback
        // having already run. The error callback ignores failures, which would leave status null.
        licenses.retrieveLicenseStatus(status::set, error -> { });
        assertEquals(SoftwareLicenseType.FREE, status.get().getSoftwareLicense().getType());
        assertFalse(program.get(FeaturesService.class).isVideoChatAvailable());
    }
}
