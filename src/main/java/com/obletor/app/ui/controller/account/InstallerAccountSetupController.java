/*
 * Offers a first-run choice between creating a new account and configuring an existing one, each
 * opened as a modal over this stage, or quitting the application. After either modal call returns,
 * this window closes only if UserIdentityStore then reports stored credentials, so leaving the
 * modal without success keeps the choice open.
 */
package com.obletor.app.ui.controller.account;

import com.google.inject.Inject;
import com.obletor.app.account.UserIdentityStore;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.SystemExit;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class InstallerAccountSetupController extends StageController {

    @FXML
    private Button createAccount, configureAccount, exitApplication;

    private final UserIdentityStore identityStore;
    private final SystemViewLoader viewLoader;
    private final SystemExit systemExit;

    @Inject
    public InstallerAccountSetupController(
            UserIdentityStore identityStore,
            StageControl stageControl,
            SystemViewLoader viewLoader,
            SystemExit systemExit) {
        super(stageControl);

        this.identityStore = identityStore;
        this.viewLoader = viewLoader;
        this.systemExit = systemExit;
    }

    @FXML
    public void createAccount() {
        viewLoader.loadAndShowFxmlModal("/fxml/account/CreateUserAccount.fxml", getStageControl().getStage());
        // Checked after the modal call returns; the account controllers store credentials only
        // after a successful server result.
        if (identityStore.exists()) {
            closeWindow();
        }
    }

    @FXML
    public void configureAccount() {
        viewLoader.loadAndShowFxmlModal("/fxml/account/RecoverUserAccount.fxml", getStageControl().getStage());
        if (identityStore.exists()) {
            closeWindow();
        }
    }
    
    @FXML
    public void exitApplication() {
        // Closes the window before the process is told to exit.
        closeWindow();
        systemExit.exit();
    }

}
