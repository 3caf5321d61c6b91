/*
 * Sends license, upgrade, storage and checkout requests to the server and keeps the latest license
 * status. Each public request method reads the user id from ProfileStore at call time, builds a
 * typed request with response and error callbacks, and sends it through ClientComm. A reply whose
 * success flag is false is reported to the caller as "Bad Request", and the error callback as
 * "Timeout". Status replies, session starts after initialize and received license notifications
 * all go through updateLicenseStatus, which stores the status and notifies listeners. The purchase
 * and subscription-portal calls open a browser through WebsiteLauncher once the server answers.
 */
package com.obletor.app.license;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.CheckoutSessionRequest;
import com.obletor.app.netcomm.client.request.license.LicenseStatusRequest;
import com.obletor.app.netcomm.client.request.license.LicenseUpgradesRequest;
import com.obletor.app.netcomm.client.request.license.ManageSubscriptionsRequest;
import com.obletor.app.netcomm.client.request.storage.UserStorageSummaryRequest;
import com.obletor.app.session.ServerSession;
import com.obletor.app.util.WebsiteLauncher;
import com.obletor.core.dto.license.LicenseProductsDto;
import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.dto.netcomm.UserStorageSummaryDto;
import com.obletor.core.dto.netcomm.UserStorageSummaryRequestDto;
import com.obletor.core.dto.payment.CheckoutRequestDto;
import com.obletor.core.dto.payment.PaymentSessionDto;
import com.obletor.core.dto.payment.ProductType;
import com.obletor.core.netcomm.msg.dto.payment.PortalSessionDto;
import com.obletor.core.util.OptionalAtomicReference;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
public class LicenseService {

    private final ClientComm hostClient;
    private final ProfileStore profileStore;
    private final WebsiteLauncher websiteLauncher;

    private final ServerSession serverSession;

    /**
     * Empty until the first status is stored, so getLicenseStatus returns Optional.empty before
     * that.
     */
    private final OptionalAtomicReference<LicenseStatusDto> licenseStatus = OptionalAtomicReference.empty();
    /**
     * Copy-on-write lets listeners be added while a status update is iterating; each update walks
     * a snapshot of the list.
     */
    private final List<Consumer<LicenseStatusDto>> licenseStatusListeners = new CopyOnWriteArrayList<>();

    @Inject
    public LicenseService(
            ClientComm hostClient,
            ProfileStore profileStore,
            WebsiteLauncher websiteLauncher,
            ServerSession serverSession) {

        this.hostClient = hostClient;
        this.profileStore = profileStore;
        this.websiteLauncher = websiteLauncher;
        this.serverSession = serverSession;
    }

    public void initialize() {
        // The session object is ignored: every session start after this call triggers a status
        // refresh through updateLicenseForSession. Without initialize, the status changes only
        // through retrieveLicenseStatus or updateLicenseStatus.
        serverSession.addSessionStartListener(s -> updateLicenseForSession());
    }

    public void retrieveLicenseStatus(Consumer<LicenseStatusDto> responseCallback, Consumer<String> failureCallback) {

        // The user id is looked up on each call, so a profile change takes effect on the next
        // request.
        String userId = profileStore.loadUserProfile().getUserId();

        LicenseStatusRequest licenseStatusRequest = LicenseStatusRequest.builder()
                .requestDto(userId)
                .responseCallback(r -> {
                    if (r.getSuccess()) {
                        LicenseStatusDto licenseStatusDto = r.getValue();
                        // This stores the status and notifies listeners before the caller's
                        // callback runs, so listeners such as FeaturesService already see the new
                        // status.
                        updateLicenseStatus(licenseStatusDto);
                        responseCallback.accept(licenseStatusDto);
                    } else {
                        failureCallback.accept("Bad Request");
                    }
                })
                .errorCallback(f -> failureCallback.accept("Timeout"))
                .build();

        hostClient.sendRequest(licenseStatusRequest);
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order. A listener that
     * throws stops the rest for this update, though the status is already stored.
     */
    public void updateLicenseStatus(LicenseStatusDto licenseStatusDto) {
        licenseStatus.set(licenseStatusDto);
        licenseStatusListeners.forEach(l -> l.accept(licenseStatusDto));
    }

    /**
     * Unlike the status request, the upgrades reply goes straight to the caller and is not cached.
     */
    public void retrieveAvailableUpgrades(Consumer<LicenseProductsDto> responseCallback, Consumer<String> failureCallback) {
        String userId = profileStore.loadUserProfile().getUserId();

        LicenseUpgradesRequest licenseUpgradesRequest = LicenseUpgradesRequest.builder()
                .requestDto(userId)
                .responseCallback(s -> {
                    if (s.getSuccess()) {
                        responseCallback.accept(s.getValue());
                    } else {
                        failureCallback.accept("Bad Request");
                    }
                })
                .errorCallback(f -> failureCallback.accept("Timeout"))
                .build();

        hostClient.sendRequest(licenseUpgradesRequest);
    }

    public void launchLicensePurchase(String productId) {

        String userId = profileStore.loadUserProfile().getUserId();

        // Only the product type and the checkout document differ from launchSubscriptionPurchase;
        // the rest of the flow is shared.
        openBrowserForCheckoutSession(productId, userId, ProductType.LICENSE, "purchase-license.html");
    }

    public void launchSubscriptionPurchase(String productId) {

        String userId = profileStore.loadUserProfile().getUserId();

        openBrowserForCheckoutSession(productId, userId, ProductType.SUBSCRIPTION, "purchase-subscription.html");
    }

    public void launchSubscriptionPortal() {

        String userId = profileStore.loadUserProfile().getUserId();

        // Only a successful reply has an effect, opening the portal URL the server returned; no
        // error callback is set.
        ManageSubscriptionsRequest manageSubscriptionsRequest = ManageSubscriptionsRequest.builder()
                .requestDto(userId)
                .responseCallback(result -> {
                    if (result.getSuccess()) {
                        PortalSessionDto portalSessionDto = result.getValue();
                        websiteLauncher.launchUri(portalSessionDto.getUrl());
                    }
                })
                .build();

        hostClient.sendRequest(manageSubscriptionsRequest);
    }

    public void retrieveStorageSummary(Consumer<UserStorageSummaryDto> resultCallback, Consumer<String> failureCallback) {

        String userId = profileStore.loadUserProfile().getUserId();

        // The storage request wraps the user id in a DTO, whereas the status and upgrade requests
        // send the bare id.
        UserStorageSummaryRequest storageSummaryRequest = UserStorageSummaryRequest.builder()
                .requestDto(UserStorageSummaryRequestDto.builder()
                        .requestorId(userId)
                        .build())
                .responseCallback(result -> {
                    if (result.getSuccess()) {
                        resultCallback.accept(result.getValue());
                    } else {
                        failureCallback.accept("Bad Request");
                    }
                })
                .errorCallback(error -> failureCallback.accept("Timeout"))
                .build();

        // This request goes out with sendRequestAsync, while the other requests here use
        // sendRequest.
        hostClient.sendRequestAsync(storageSummaryRequest);
    }

    public Optional<LicenseStatusDto> getLicenseStatus() {
        return licenseStatus.getValue();
    }

    public void addLicenseStatusListener(Consumer<LicenseStatusDto> licenseStatusListener) {
        licenseStatusListeners.add(licenseStatusListener);
    }

    /**
     * Sends the same status request as retrieveLicenseStatus but with no caller callbacks: success
     * updates the stored status and listeners, and any failure is only logged.
     */
    private void updateLicenseForSession() {

        String userId = profileStore.loadUserProfile().getUserId();

        LicenseStatusRequest licenseStatusRequest = LicenseStatusRequest.builder()
                .requestDto(userId)
                .responseCallback(r -> {
                    if (r.getSuccess()) {
                        LicenseStatusDto licenseStatusDto = r.getValue();
                        updateLicenseStatus(licenseStatusDto);
                    } else {
                        logError();
                    }
                })
                .errorCallback(e -> logError())
                .build();

        hostClient.sendRequest(licenseStatusRequest);
    }

    private void logError() {
        log.error("Unable to retrieve software license status.");
    }

    private void openBrowserForCheckoutSession(String productId, String userId, ProductType productType, String checkoutDoc) {

        // The requestor, product type and product id go to the server, which replies with the
        // checkout session id and public key used below.
        CheckoutSessionRequest checkoutSessionRequest = CheckoutSessionRequest.builder()
                .requestDto(CheckoutRequestDto.builder()
                        .requestorId(userId)
                        .productType(productType)
                        .productId(productId)
                        .build())
                .responseCallback(result -> {
                    PaymentSessionDto paymentSessionDto = result.getValue();

                    String checkoutSessionId = paymentSessionDto.getCheckoutSessionId();
                    String publicKey = paymentSessionDto.getStripeApiPublicKey();

                    // Builds a page path with a fragment. For example, "purchase-license.html"
                    // with session "cs_1", product "p1" and key "pk" gives
                    // purchase-license.html#stripeSessionId=cs_1&productId=p1&publicKey=pk; values
                    // are inserted without URL encoding.
                    String path = String.format(
                            "%s#stripeSessionId=%s&productId=%s&publicKey=%s",
                            checkoutDoc,
                            checkoutSessionId,
                            productId,
                            publicKey);

                    websiteLauncher.launchWebsitePath(path);
                })
                .build();

        hostClient.sendRequest(checkoutSessionRequest);
    }
}
