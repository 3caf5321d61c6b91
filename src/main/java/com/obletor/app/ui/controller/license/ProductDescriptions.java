/*
 * Builds display strings for license and storage products and for the user's current storage.
 * Prices are formatted as US dollars whatever the default locale, and the billing period picks the
 * month or year wording. A null subscription or term storage becomes "0GB".
 */
package com.obletor.app.ui.controller.license;

import com.google.inject.Singleton;
import com.obletor.core.dto.license.SoftwareLicenseType;
import com.obletor.core.dto.license.StorageSubscriptionDto;
import com.obletor.core.dto.license.StorageSubscriptionProductDto;
import com.obletor.core.dto.license.TermStorageDto;

import java.text.NumberFormat;
import java.util.Locale;

@Singleton
public class ProductDescriptions {

    public String getSoftwareLicenseDescription(SoftwareLicenseType type) {
        // This is a switch expression over the enum, so a null type throws NullPointerException.
        return switch (type) {

            case FREE -> "Free Version 1.0";
            case STANDARD -> "Standard Version 1.0";
        };
    }


    public String getStorageSubscriptionProductDescription(StorageSubscriptionProductDto subscriptionProductDto) {

        int gigabytes = subscriptionProductDto.getGigabytes();
        String price = NumberFormat.getCurrencyInstance(Locale.US).format(subscriptionProductDto.getPrice());

        return switch (subscriptionProductDto.getBillingPeriod()) {

            case MONTHLY -> String.format("%dGB - %s/month", gigabytes, price);
            case YEARLY -> String.format("%dGB - %s/year", gigabytes, price);
        };
    }


    public String getStorageSubscriptionDescription(StorageSubscriptionDto storageSubscription) {

        if (storageSubscription == null) {
            return "0GB";
        }

        int gigabytes = storageSubscription.getGigabytes();

        return switch (storageSubscription.getBillingPeriod()) {

            case MONTHLY -> String.format("%dGB - Monthly", gigabytes);
            case YEARLY -> String.format("%dGB - Yearly", gigabytes);
        };
    }


    public String getTermStorageDescription(TermStorageDto termStorage, long statusTimestamp) {

        if (termStorage == null) {
            return "0GB";
        }

        int gigabytes = termStorage.getGigabytes();
        int days = termStorage.getTermDays();

        long millisInDay = 86_400_000L;

        // Integer division truncates to whole elapsed days. A status taken 1.5 days (129,600,000
        // ms) after purchase gives 1, so a 30-day term shows "29 days".
        int daysSincePurchase = (int) ((statusTimestamp - termStorage.getPurchaseTimestamp()) / millisInDay);

        int remainingDays = days - daysSincePurchase;
        // A result of exactly zero still shows "0 days"; only a negative count, such as 31 days
        // into a 30-day term, shows Expired.
        if (remainingDays < 0) {
            return String.format("%dGB - Expired", gigabytes);
        }

        return String.format("%dGB - %d days", gigabytes, remainingDays);
    }
}
