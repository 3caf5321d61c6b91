/*
 * Snapshot of a user's license state at statusTimestamp: software license, storage subscription
 * and term storage, any of which may be left unset.
 */
package com.obletor.core.dto.license;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class LicenseStatusDto {

    private final long statusTimestamp;
    private final SoftwareLicenseDto softwareLicense;
    private final StorageSubscriptionDto storageSubscription;
    private final TermStorageDto termStorage;

}
