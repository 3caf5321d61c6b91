/*
 * Guice singleton that builds an EntityChangeCaptureVisitor for each version comparison, pairing
 * the caller's comparison with collaborators taken from injected providers.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.state.ShareStateCapture;
import com.obletor.core.compare.VersionComparisonDto;

@Singleton
public class EntityChangeCaptureVisitorInjectory {

    private final Provider<ShareStateCapture> shareStateCaptureProvider;
    private final Provider<ProfileControl> profileControlProvider;

    @Inject
    public EntityChangeCaptureVisitorInjectory(Provider<ShareStateCapture> shareStateCaptureProvider,
                                               Provider<ProfileControl> profileControlProvider) {
        this.shareStateCaptureProvider = shareStateCaptureProvider;
        this.profileControlProvider = profileControlProvider;
    }

    /**
     * Each call asks both providers again, so the visitor gets whatever the bindings supply at
     * that moment. The comparison is indexed straight away by the visitor's constructor.
     */
    public EntityChangeCaptureVisitor createEntityChangeCaptureVisitor(VersionComparisonDto comparison) {
        return new EntityChangeCaptureVisitor(comparison, shareStateCaptureProvider.get(), profileControlProvider.get());
    }
}
