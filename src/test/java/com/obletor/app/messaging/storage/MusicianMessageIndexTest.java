/*
 * Checks that an invite saved in the older InboundMessageIndex in its version-one form is picked
 * up by InboundMessageService when it starts, and appears in the inbox as a current
 * ProjectInviteMessageDto under the same id. The injector holds only the storage and core modules,
 * so nothing here talks to a server. System properties point the program's data at the test's
 * folder and are restored afterwards. The assertions trace each field: the sender's id becomes
 * fromUserId, the recipient's id becomes toUserId, and the timestamp 1234 becomes the sent
 * timestamp.
 */
package com.obletor.app.messaging.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.inject.AppGuiceModule;
import com.obletor.app.main.OsSpecificServiceModule;
import com.obletor.app.messaging.compat.ProjectInviteMessageDtoV1;
import com.obletor.app.model.account.UserProfile;
import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.obletor.core.dto.musician.MusicianDto;
import com.obletor.core.inject.CommonGuiceModule;
import com.obletor.core.netcomm.msg.ClientMessages;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicianMessageIndexTest {

    @TempDir
    Path dataDir;

    /**
     * Holds the original user.dir, so the next test in the same JVM finds it unchanged.
     */
    private String userDir;
    private Injector injector;

    @BeforeEach
    void startStorageOffline() {
        // The program keeps its data under user.dir on Linux and under the user home elsewhere.
        userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dataDir.toString());
        System.setProperty("com.audiozirrus.override.user.home", dataDir.toString());

        // No ApplicationServicesModule is passed, so only storage and core services can be built
        // from this injector.
        injector = Guice.createInjector(new OsSpecificServiceModule(), new AppGuiceModule(), new CommonGuiceModule());
        // The profile id "me" matches the invite's recipient.
        injector.getInstance(ProfileStore.class).saveUserProfile(new UserProfile("me"));
    }

    @AfterEach
    void restoreDataDir() {
        System.setProperty("user.dir", userDir);
        System.clearProperty("com.audiozirrus.override.user.home");
    }

    @Test
    void versionOneInviteInTheFormerIndexBecomesCurrentInboxMessage() {
        InboundMessageIndex formerIndex = injector.getInstance(InboundMessageIndex.class);
        // The index is initialized before anything is saved to it.
        formerIndex.initialize();
        formerIndex.save(ProjectInviteMessageDtoV1.builder()
            .id("m1")
            .messageName(ClientMessages.PROJECT_INVITE_REQUEST.name())
            .from(MusicianDto.builder().id("friend").name("Friend").build())
            .to(MusicianDto.builder().id("me").build())
            .timestamp(1234L)
            .projectId("p1")
            .projectName("Song")
            .build(), MessageStatus.RECEIVED);

        // The inbox is created only once the index already holds the invite, so its initialize has
        // the old entry to read.
        InboundMessageService inbox = injector.getInstance(InboundMessageService.class);
        inbox.initialize();

        // The message is found under its original id, "m1", and cast to the current invite type.
        ProjectInviteMessageDto invite = (ProjectInviteMessageDto) inbox.messages().get("m1");
        assertEquals(ClientMessages.PROJECT_INVITE_REQUEST.name(), invite.getMessageName());
        assertEquals("friend", invite.getFromUserId());
        assertEquals("me", invite.getToUserId());
        assertEquals(1234L, invite.getSentTimestamp());
        assertEquals("p1", invite.getProjectId());
        assertEquals("Song", invite.getProjectName());
    }
}
