/*
 * Checks that the invite window's copy action puts invite text naming the saved profile on the
 * system clipboard. A profile with a display name and a username is saved first. The window is
 * then loaded through ResourceLoader and copy is called on its controller. The clipboard is read
 * in the same FX-thread task, and the text must start with the sentence naming the user and
 * contain the quoted username.
 */
package com.obletor.app.ui.controller.connections;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.ui.view.loader.ResourceLoader;

import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.input.Clipboard;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SendObletorInviteControllerTest {

    @TempDir
    Path dataDir;

    @Test
    void copyPutsTheInviteTextWithTheUsernameOnTheClipboard() throws Exception {
        try (TestProgram program = new TestProgram(dataDir)) {
            UserProfile profile = new UserProfile();
            profile.setName("Alice");
            profile.setUsername("alice");
            program.get(ProfileStore.class).saveUserProfile(profile);

            String text = TestFx.call(() -> {
                SendObletorInviteController controller = program.get(ResourceLoader.class)
                        .<Parent, SendObletorInviteController>loadStage("/fxml/connections/SendObletorInvite.fxml")
                        .getController();
                // copy is called directly on the controller; no button is pressed.
                controller.copy();
                // The system clipboard is read inside the FX task, as JavaFX requires for
                // clipboard access.
                return Clipboard.getSystemClipboard().getString();
            });
            assertTrue(text.startsWith("Alice has invited you to connect on Obletor."), text);
            assertTrue(text.contains("invite 'alice' to connect"), text);
        }
    }
}
