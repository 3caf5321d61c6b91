/*
 * Logs a TestMusician into a server from StandInServerSupport, with preferences and project
 * storage ready and a primary stage given, then opens the recover projects dialog and reads its
 * messages. When the server has no project missing from the device, the dialog reports none found
 * and 0/0 restored; when the server is closed, it ends with an error. In both cases the Close
 * button ends enabled. A direct call to ProjectDataRecoveryService for an unknown project id must
 * run its error handler.
 */
package com.obletor.app.ui.controller.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestMusician;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.session.ServerSession;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectDataRecoveryService;
import com.obletor.app.ui.services.WindowsService;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoverProjectsControllerTest {

    @TempDir
    Path dataDir;

    private StandInServerSupport server;
    private TestMusician program;
    private Parent dialog;

    @BeforeEach
    void logInToTheStandInServer() throws Exception {
        server = new StandInServerSupport();
        program = new TestMusician(dataDir, server, "rita");
        // Preferences and project storage are set up and a primary stage given before logIn, so
        // the modal dialog has a window to belong to.
        program.get(PreferencesStore.class).load();
        program.get(ProjectStore.class).initialize();
        TestFx.givePrimaryStage(program.get(WindowsService.class));
        program.logIn();
    }

    @AfterEach
    void stop() throws Exception {
        program.close();
        program.get(ServerSession.class).clearSession();
        program.get(ProjectStore.class).shutdown();
        server.close();
    }

    @Test
    void serverWithoutCloudCopiesLeavesNothingToRecover() throws Exception {
        List<String> messages = recoverUntilAMessageSays("completed");
        // messages.get(1), the second message, is the search result, and the last message is the
        // summary of restored over found.
        assertEquals("Found 0 project(s) on server that were not present on your device.", messages.get(1));
        assertEquals("0/0 projects restored. Recover process completed.", messages.get(messages.size() - 1));
        assertFalse(TestFx.button(dialog, "Close").isDisabled());
    }

    @Test
    void unreachableServerIsReportedAndTheDialogCanBeClosed() throws Exception {
        // Closing the server before the dialog opens makes the search fail, which must be the last
        // message shown.
        server.close();
        List<String> messages = recoverUntilAMessageSays("Error");
        assertEquals("Error occurred while searching for projects on server.", messages.get(messages.size() - 1));
        assertFalse(TestFx.button(dialog, "Close").isDisabled());
    }

    @Test
    void aRefusedRestoreIsReportedAsAFailure() {
        // A one-element array lets the handler set the flag; the check follows the call at once,
        // so the error handler must run before recoverProject returns.
        boolean[] failed = {false};
        program.get(ProjectDataRecoveryService.class).recoverProject(
                ProjectInfoDto.builder().projectId("lost-project").build(), error -> failed[0] = true);
        assertTrue(failed[0]);
    }

    /**
     * Opens the modal, presses Recover, then polls up to 100 times 50 ms apart, about 5 s, until
     * the joined message text contains the given text. It returns the last messages read even when
     * time ran out, so the caller's checks then fail on their content.
     */
    private List<String> recoverUntilAMessageSays(String text) throws Exception {
        dialog = TestFx.call(() -> {
            var view = program.get(SystemViewLoader.class)
                    .<Parent, RecoverProjectsController>loadFxmlModal("/fxml/projects/RecoverProjects.fxml");
            view.show();
            TestFx.button(view.getRoot(), "Recover").fire();
            return view.getRoot();
        });

        List<String> messages = List.of();
        for (int wait = 0; wait < 100 && !String.join("\n", messages).contains(text); wait++) {
            Thread.sleep(50);
            messages = TestFx.call(() -> {
                // CSS is applied first so control skins are built and the Text nodes inside them
                // can be found by the message-text class.
                dialog.applyCss();
                return dialog.lookupAll(".message-text").stream().map(t -> ((Text) t).getText()).toList();
            });
        }
        return messages;
    }
}
