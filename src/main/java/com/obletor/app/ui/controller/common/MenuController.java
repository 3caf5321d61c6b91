/*
 * Backs the main menu bar. Most handlers open a dialog through the view loader; the others start a
 * project, exit, dump audio or open a web page. After initialize runs, a status circle keeps its
 * CSS class in step with the server session status. The profile and password dialogs open only
 * when there is a server session; otherwise an information pop-up is shown instead. Guice provides
 * one shared instance, so the style map and the injected services are the same for every use of
 * this controller.
 */
package com.obletor.app.ui.controller.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioDumper;
import com.obletor.app.session.ServerSession;
import com.obletor.app.session.SessionStatus;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.ui.util.SystemExit;
import com.obletor.app.ui.view.alert.AlertServices;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.util.ObservableEnum;
import com.obletor.app.util.AppSystemProperties;
import com.obletor.app.util.WebsiteLauncher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.shape.Circle;

@Singleton
public class MenuController {

    @FXML
    private MenuBar menuBar;

    @FXML
    private Circle serverStatus;

    @FXML
    private Button networkDiagnosticsButton;

    private final ProjectViewLoader viewLoader;
    private final ServerSession serverSession;
    private final AlertServices alertServices;
    private final ProjectLoader projectLoader;
    private final SystemExit systemExit;
    private final WebsiteLauncher websiteLauncher;
    private final AppSystemProperties systemProperties;
    private final AudioDumper audioDumper;

    /**
     * Maps each session status to the CSS class applied to the status circle. INITIALIZING reuses
     * the offline class, so a session that is starting looks the same as one that is disconnected.
     */
    private final Map<SessionStatus, String> statusStyles = new ConcurrentHashMap<>();

    @Inject
    public MenuController(ProjectViewLoader viewLoader,
                          ServerSession serverSession,
                          AlertServices alertServices,
                          SystemExit systemExit,
                          ProjectLoader projectLoader,
                          WebsiteLauncher websiteLauncher,
                          AppSystemProperties systemProperties,
                          AudioDumper audioDumper) {
        this.viewLoader = viewLoader;
        this.serverSession = serverSession;
        this.alertServices = alertServices;
        this.systemExit = systemExit;
        this.projectLoader = projectLoader;
        this.websiteLauncher = websiteLauncher;
        this.systemProperties = systemProperties;
        this.audioDumper = audioDumper;

        statusStyles.put(SessionStatus.ONLINE, "connection-status-online");
        statusStyles.put(SessionStatus.OFFLINE, "connection-status-offline");
        statusStyles.put(SessionStatus.INITIALIZING, "connection-status-offline");
    }

    @FXML
    public void initialize() {
        ObservableEnum<SessionStatus> sessionStatusProperty = serverSession.sessionStatusProperty();
        // On each change the old status class is removed before the new one is added, so the
        // circle keeps a single status class. For example, going from INITIALIZING to OFFLINE
        // removes connection-status-offline and adds it back, which leaves one copy.
        sessionStatusProperty.addListener((observable, oldStatus, newStatus) -> {
            serverStatus.getStyleClass().remove(statusStyles.get(oldStatus));
            serverStatus.getStyleClass().add(statusStyles.get(newStatus));
        });
        // The listener fires only on later changes, so the current status is applied once here.
        // Without this line the circle would stay unstyled until the first change of status.
        serverStatus.getStyleClass().add(statusStyles.get(sessionStatusProperty.getValue()));
    }

    @FXML
    public void newProject() {
        projectLoader.createEmptyProject();
    }

    @FXML
    public void open() {
        viewLoader.loadAndShowFxmlModal("/fxml/projects/OpenProject.fxml");
    }

    @FXML
    public void exit() {
        systemExit.exit();
    }

    @FXML
    public void openAudioSettings() {
        viewLoader.loadAndShowFxmlModal("/fxml/setup/SelectAudioDevices.fxml");
    }

    @FXML
    public void open3rdPartySoftware() {
        viewLoader.loadAndShowFxmlModal("/fxml/info/ThirdPartySoftware.fxml");
    }

    @FXML
    public void openClickPreferences() {
        viewLoader.loadAndShowFxmlModal("/fxml/click/ClickPreferences.fxml");
    }

    @FXML
    public void openProfileSettings() {
        // The profile and password dialogs both need a live server session. Offline users get an
        // information pop-up in the main window instead of the dialog.
        if (serverSession.hasSession()) {
            viewLoader.loadAndShowFxmlModal("/fxml/account/ProfileSettings.fxml");
        } else {
            alertServices.showPopUpInMain(
                    "Not Connected",
                    "Cannot open User Profile while in Offline Mode",
                    Alert.AlertType.INFORMATION);
        }
    }

    @FXML
    public void openAccountLogin() {
        viewLoader.loadAndShowFxmlModal("/fxml/account/AccountLogin.fxml");
    }

    @FXML
    public void openChangePassword() {
        if (serverSession.hasSession()) {
            viewLoader.loadAndShowFxmlModal("/fxml/account/ChangePassword.fxml");
        } else {
            alertServices.showPopUpInMain(
                    "Not Connected",
                    "Cannot Change Password while in Offline Mode",
                    Alert.AlertType.INFORMATION);
        }
    }

    @FXML
    public void openResetPassword() {
        viewLoader.loadAndShowFxmlModal("/fxml/account/ResetPassword.fxml");
    }

    @FXML
    public void openNetworkDiagnostics() {
        viewLoader.loadAndShowFxmlModal("/fxml/networking/HostNetworkDiagnostics.fxml");
    }

    @FXML
    public void openProjectArchives() {
        viewLoader.loadAndShowFxmlModal("/fxml/archives/ProjectArchives.fxml");
    }

    @FXML
    public void openRecoverProjects() {
        viewLoader.loadAndShowFxmlModal("/fxml/projects/RecoverProjects.fxml");
    }

    @FXML
    public void openStyleLoader() {
        // The style loader and video diagnostics views open through loadAndShowFxmlStage instead
        // of the modal loader that the other dialogs use.
        viewLoader.loadAndShowFxmlStage("/fxml/preferences/StyleLoader.fxml", true);
    }

    @FXML
    public void openVideoDiagnostics() {
        viewLoader.loadAndShowFxmlStage("/fxml/preferences/VideoDiagnostics.fxml", true);
    }

    @FXML
    public void openAboutInfo() {
        viewLoader.loadAndShowFxmlModal("/fxml/info/About.fxml");
    }

    @FXML
    public void dumpAudio() {
        // Both dump actions hand the work entirely to AudioDumper.
        audioDumper.dumpAudio();
    }

    @FXML
    public void dumpAudioTimings() {
        audioDumper.dumpAudioTimings();
    }

    @FXML
    public boolean getDebugAudio() {
        // These getters forward the debug-audio-output and developer-mode flags from
        // AppSystemProperties, asking it again on each call.
        return systemProperties.getDebugAudioOutput();
    }

    @FXML
    public boolean getDevMode() {
        return systemProperties.getDeveloperMode();
    }

    @FXML
    public void uploadLogFiles() {
        viewLoader.loadAndShowFxmlModal("/fxml/support/UserLogsUpload.fxml");
    }

    @FXML
    public void openProductLicense() {
        viewLoader.loadAndShowFxmlModal("/fxml/license/ProductLicense.fxml");
    }

    @FXML
    public void showEula() {
        // Legal documents open as paths passed to WebsiteLauncher, not as local FXML views.
        websiteLauncher.launchWebsitePath("eula.html");
    }

    @FXML
    public void showPrivacyPolicy() {
        websiteLauncher.launchWebsitePath("privacy-policy.html");
    }
}
