package com.obletor.app.messaging.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestProgram;
import com.obletor.app.messaging.storage.InboundMessageService;
import com.obletor.app.messaging.storage.OutboundMessageService;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianFactory;
import com.obletor.app.musician.MusicianStore;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.messages.InboundMessageStorage;
import com.obletor.app.storage.messages.OutboundMessageStorage;
import com.obletor.app.storage.messages.ProjectInviteResponseStorage;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectMessageStorage;
import com.obletor.core.dto.message.DeliveryStatus;
import com.obletor.core.dto.message.MessageEnvelopeDto;
import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.netcomm.msg.ClientMessages;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The invited musician's side: the owner's project is not on this machine yet.
 */
class ProjectInviteRequestTest {

    @TempDir
    Path dataDir;

    private TestProgram program;
    private ProjectInviteRequest invite;

    @BeforeEach
    void receiveInviteOffline() {
        program = new TestProgram(dataDir);
        UserProfile member = new UserProfile();
        member.setName("Member");
        program.get(ProfileStore.class).saveUserProfile(member);
        program.get(PreferencesStore.class).load();
        program.get(ProjectStore.class).initialize();
        program.get(ProjectMessageStorage.class).initialize();
        program.get(OutboundMessageService.class).initialize();
        program.get(ClickTonePlayer.class).setupDefaultOutputChannels();
        program.get(ProjectLoader.class).createEmptyProject();

        Musician owner = program.get(MusicianFactory.class).createMusician("owner-id");
        owner.setName("Owner");
        program.get(MusicianStore.class).add(owner);
        ProjectInviteMessageDto received = ProjectInviteMessageDto.builder()
                .id("invite-id")
                .messageName(ClientMessages.PROJECT_INVITE_REQUEST.name())
                .fromUserId("owner-id")
                .toUserId(member.getUserId())
                .projectId("shared-project-id")
                .projectName("Band Song")
                .build();
        // in the inbox, as the inbox sync leaves it
        program.get(InboundMessageStorage.class).migrateMessages(List.of(received), DeliveryStatus.RECEIVED);
        program.get(InboundMessageService.class).initialize();
        invite = new ProjectInviteRequest(received, program.get(Injector.class));
    }

    @AfterEach
    void restoreDataDir() {
        program.close();
    }

    @Test
    void acceptAndOpenStoresTheOwnersProjectForPeerSyncAndOpensIt() throws Exception {
        invite.acceptAndOpen();

        AudioProject opened = program.get(ProjectControl.class).getCurrentProject();
        assertEquals("shared-project-id", opened.getProjectId());
        assertEquals("Band Song", opened.getProjectInfo().getName());
        assertEquals("owner-id", opened.getProjectInfo().getOwnerId());
        // what CanSyncCheck asks of the member's copy before the owner's sync is taken in
        assertEquals(8, opened.getProjectInfo().getDataFormatVersion());
        assertEquals(MemberStatus.ACCEPTED, opened.getProjectMembers().getMember("owner-id").getStatus());
        assertTrue(program.get(ProjectStore.class).listProjects().stream()
                .map(ProjectInfo::getProjectId).anyMatch("shared-project-id"::equals));

        MessageEnvelopeDto reply = awaitReply();
        assertEquals("owner-id", reply.getToUserId());
        assertEquals(ClientMessages.PROJECT_INVITE_ACCEPT.name(), reply.extractMessage().getMessageName());
        awaitQueuedResponse();
    }

    @Test
    void declineRepliesWithoutStoringTheProject() throws Exception {
        invite.decline();

        MessageEnvelopeDto reply = awaitReply();
        assertEquals(ClientMessages.PROJECT_INVITE_DECLINE.name(), reply.extractMessage().getMessageName());
        assertTrue(program.get(ProjectStore.class).listProjects().stream()
                .map(ProjectInfo::getProjectId).noneMatch("shared-project-id"::equals));
        awaitQueuedResponse();
    }

    private MessageEnvelopeDto awaitReply() throws InterruptedException {
        OutboundMessageStorage outbox = program.get(OutboundMessageStorage.class);
        for (int wait = 0; outbox.loadMessages().getMessages().isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
        }
        List<MessageEnvelopeDto> messages = List.copyOf(outbox.loadMessages().getMessages().values());
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    /** Lets the queued answer for the server be written before the data folder goes. */
    private void awaitQueuedResponse() throws InterruptedException {
        ProjectInviteResponseStorage responses = program.get(ProjectInviteResponseStorage.class);
        for (int wait = 0; responses.loadServerMessages().isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
        }
    }
}
