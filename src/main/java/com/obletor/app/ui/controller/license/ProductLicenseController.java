package com.obletor.app.ui.controller.license;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.license.LicenseService;
import com.obletor.app.ui.controller.common.NamedItem;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.dto.license.LicenseProductsDto;
import com.obletor.core.dto.license.LicenseStatusDto;
import com.obletor.core.dto.license.SoftwareLicenseProductDto;
import com.obletor.core.dto.license.StorageSubscriptionDto;
import com.obletor.core.dto.license.StorageSubscriptionProductDto;
import com.obletor.core.dto.license.TermStorageDto;
import com.obletor.core.dto.netcomm.ProjectStorageSummaryDto;
import com.obletor.core.dto.netcomm.UserStorageSummaryDto;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ProductLicenseController extends StageController {

    private final LicenseService licenseService;
    private final ProductDescriptions productDescriptions;
    private final JavaFxRunner javaFxRunner;

    @FXML private Label softwareLicense;
    @FXML private Label storageSubscription;
    @FXML private Label termStorage;
    @FXML private Label storageUsage;

    @FXML private Pane licenseUpgradeAvailable;
    @FXML private Label softwareLicenseUpgrade;
    @FXML private Label softwareLicensePrice;
    @FXML private Button purchaseLicenseButton;

    @FXML public BorderPane storageSubscriptionAvailable;
    @FXML public ComboBox<NamedItem<StorageSubscriptionProductDto>> storageSubscriptionChoice;
    @FXML public Button purchaseSubscriptionButton;

    @FXML public BorderPane manageSubscription;
    @FXML public Button manageSubscriptionButton;


    @Inject
    public ProductLicenseController(LicenseService licenseService,
                                    ProductDescriptions productDescriptions,
                                    JavaFxRunner javaFxRunner,
                                    StageControl stageControl) {
        super(stageControl);
        this.licenseService = licenseService;
        this.productDescriptions = productDescriptions;
        this.javaFxRunner = javaFxRunner;
    }


    @FXML
    public void initialize() {

        purchaseLicenseButton.setDisable(false);
        purchaseSubscriptionButton.setDisable(false);

        // hidden panes take no space in the layout
        licenseUpgradeAvailable.managedProperty().bind(licenseUpgradeAvailable.visibleProperty());
        storageSubscriptionAvailable.managedProperty().bind(storageSubscriptionAvailable.visibleProperty());
        manageSubscription.managedProperty().bind(manageSubscription.visibleProperty());

        licenseService.addLicenseStatusListener((licenseStatusDto) ->  {
            javaFxRunner.runLater(() -> updateLicenseStatusView(licenseStatusDto));
        });
        licenseService.retrieveLicenseStatus(this::updateLicenseStatusView, error -> handleRetrieveLicenseStatusError());

        licenseService.retrieveStorageSummary(this::displayStorageUsage, error ->
                log.warn("Failed to retrieve storage usage from server: {}", error));
    }

    @Generated
    private static final Logger log = LoggerFactory.getLogger(ProductLicenseController.class);

    private void displayStorageUsage(UserStorageSummaryDto summary) {

        long totalBytes = summary.getProjectStorageSummaries().stream()
                .map(ProjectStorageSummaryDto::getSize)
                .reduce(0L, Long::sum);

        javaFxRunner.runOnJfxThread(() -> storageUsage.setText(toReadableBytes(totalBytes)));
    }


    private void handleRetrieveLicenseStatusError() {
        softwareLicense.setText("Unavailable (OFFLINE)");
    }


    private void updateLicenseStatusView(LicenseStatusDto licenseStatus) {

        softwareLicense.setText(productDescriptions.getSoftwareLicenseDescription(licenseStatus.getSoftwareLicense().getType()));

        TermStorageDto termStorage = licenseStatus.getTermStorage();
        this.termStorage.setText(productDescriptions.getTermStorageDescription(termStorage,
                licenseStatus.getStatusTimestamp()));

        StorageSubscriptionDto storageSubscription = licenseStatus.getStorageSubscription();
        this.storageSubscription.setText(productDescriptions.getStorageSubscriptionDescription(storageSubscription));

        if (storageSubscription != null) {
            manageSubscription.setVisible(true);
            manageSubscriptionButton.setOnAction(event -> licenseService.launchSubscriptionPortal());
        } else {
            manageSubscription.setVisible(false);
            manageSubscriptionButton.setOnAction(null);
        }

        licenseService.retrieveAvailableUpgrades(this::displayAvailableProducts, error ->
                log.warn("Failed to retrieve available upgrades from server: {}", error));

        sizeToScene();
    }


    private void displayAvailableProducts(LicenseProductsDto result) {
        displayAvailableSoftware(result.getSoftwareProducts());
        displayAvailableStorageSubscriptions(result.getStorageProducts());
    }


    private void displayAvailableSoftware(List<SoftwareLicenseProductDto> softwareProducts) {
        if (softwareProducts.size() > 0) {
            licenseUpgradeAvailable.setVisible(true);

            SoftwareLicenseProductDto productDto = softwareProducts.get(0);
            softwareLicenseUpgrade.setText(productDescriptions.getSoftwareLicenseDescription(productDto.getType()));

            softwareLicensePrice.setText(NumberFormat.getCurrencyInstance(Locale.US).format(productDto.getPrice()));

            purchaseLicenseButton.setOnAction((event) -> purchaseLicense(productDto.getId()));
        } else {
            licenseUpgradeAvailable.setVisible(false);
            softwareLicenseUpgrade.setText("");
            purchaseLicenseButton.setOnAction(null);
        }
    }


    private void displayAvailableStorageSubscriptions(List<StorageSubscriptionProductDto> availableSubscriptions) {
        if (availableSubscriptions.size() > 0) {
            storageSubscriptionAvailable.setVisible(true);
            storageSubscriptionChoice.getItems().clear();

            availableSubscriptions.stream()
                    .sorted(Comparator.comparing(StorageSubscriptionProductDto::getGigabytes).thenComparing(StorageSubscriptionProductDto::getBillingPeriod))
                    .forEach(subscriptionProduct -> {
                        String description = productDescriptions.getStorageSubscriptionProductDescription(subscriptionProduct);
                        storageSubscriptionChoice.getItems().add(new NamedItem<>(description, subscriptionProduct));
                    });

            storageSubscriptionChoice.getSelectionModel().selectFirst();
            purchaseSubscriptionButton.setOnAction((event) -> purchaseSelectedSubscription());
        } else {
            storageSubscriptionAvailable.setVisible(false);
            purchaseSubscriptionButton.setOnAction(null);
        }
    }


    private void purchaseSelectedSubscription() {
        purchaseSubscriptionButton.setDisable(true);

        String productId = storageSubscriptionChoice.getSelectionModel().getSelectedItem().getItem().getId();
        licenseService.launchSubscriptionPurchase(productId);
    }


    private void purchaseLicense(String productId) {
        purchaseLicenseButton.setDisable(true);
        licenseService.launchLicensePurchase(productId);
    }


    private String toReadableBytes(long bytes) {
        if (bytes < 1024) {
            return String.format("%dB", bytes);
        }

        float kBytes = bytes / 1024f;
        if (kBytes < 1024) {
            return String.format("%.1fKB", kBytes);
        }

        float mBytes = kBytes / 1024f;
        if (mBytes < 1024) {
            return String.format("%.1fMB", mBytes);
        }

        float gBytes = mBytes / 1024f;
        return String.format("%.1fGB", gBytes);
    }
}
