/*
 * Makes sure a local user identity exists before startup continues: if none is stored, it closes
 * the splash screen, shows the installer account setup view, and checks again.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.logo.SplashScreen;

public class AccountSetup {

    private final UserIdentityStore identityStore;

    private final SystemViewLoader viewLoader;

    private final SplashScreen splashScreen;

    @Inject
    public AccountSetup(
        UserIdentityStore identityStore,
        SystemViewLoader viewLoader,
        SplashScreen splashScreen) {
        this.identityStore = identityStore;
        this.viewLoader = viewLoader;
        this.splashScreen = splashScreen;
    }

    public void initializeAccount() {
        if (!identityStore.exists()) {
            splashScreen.close();
            viewLoader.loadAndShowFxmlStage("/fxml/account/InstallerAccountSetup.fxml");

            // The store is checked again once loadAndShowFxmlStage returns; if setup still left no
            // identity, startup stops with a RuntimeException.
            if (!identityStore.exists()) {
                throw new RuntimeException("Account not initialized.");
            }
        }
    }
}
