/*
 * Runs one owner's program offline in a temporary folder, with no server, to check what inviting
 * and removing members does locally. Setup saves an owner profile, starts storage, messaging and
 * click outputs, creates an empty project, and registers one connection, "friend-id", in
 * MusicianStore. The tests then check that removing a member drops that member's tracks from
 * AllTracks, that an invite marks the musician INVITED and queues both a membership request and an
 * outbound invite message, and that re-inviting leaves an accepted member alone but makes a
 * declined one invited again. awaitQueuedRequests polls the request queue, because the requests
 * appear there only after the invite call has returned.
 */
package com.obletor.app.messaging.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.messaging.storage.OutboundMessageService;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.common.AllTracks;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianFactory;
import com.obletor.app.musician.MusicianStore;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.messages.OutboundMessageStorage;
import com.obletor.app.storage.messages.ProjectInviteRequestStorage;
import com.obletor.app.storage.messages.ServerMessageDto;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectMessageStorage;
import com.obletor.core.dto.message.MessageEnvelopeDto;
import com.obletor.core.dto.message.ProjectInviteMessageDto;
import com.obletor.core.dto.project.AudioTrackDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectMemberStatusDto;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InviterTest {

    /**
     * Each test gets a fresh folder, so profiles, projects and queued messages never carry over
     * between tests.
     */
    @TempDir
    Path dataDir;

    private TestProgram program;
    private AudioProject openProject;
    private Musician connection;

    @BeforeEach
    void openEmptyProjectOffline() {
        program = new TestProgram(dataDir);
        UserProfile owner = new UserProfile();
        owner.setName("Owner");
        program.get(ProfileStore.class).saveUserProfile(owner);
        // Started in the program's order (storage, messaging, audio, project), leaving out the
        // auto-save and inbox loading that run on the JavaFX thread.
        program.get(PreferencesStore.class).load();
        program.get(ProjectStore.class).initialize();
        program.get(ProjectMessageStorage.class).initialize();
        program.get(OutboundMessageService.class).initialize();
        program.get(ClickTonePlayer.class).setupDefaultOutputChannels();
        // The project has to be created before ProjectControl is asked for the current one on the
        // next line.
        program.get(ProjectLoader.class).createEmptyProject();
        openProject = program.get(ProjectControl.class).getCurrentProject();

        // The connection must already be in MusicianStore before any test adds it as a member or
        // invites it.
        connection = addConnection("friend-id");
    }

    @AfterEach
    void restoreDataDir() {
        // Only the system properties are put back here; the folder itself goes with the test.
        program.close();
    }

    @Test
    void aRemovedMembersTracksLeaveTheMix() {
        TestFx.run(() -> {
            // The member is added as ACCEPTED first, and getRemoteTracks("friend-id") then gives
            // the track list for that member, where one audio track, "t1", with no outputs is
            // added.
            openProject.addMember(connection, MemberStatus.ACCEPTED);
            openProject.getRemoteTracks("friend-id").addAudioTrack(AudioTrackDto.builder().id("t1").name("Guitar")
                    .ownerId("friend-id").projectId(openProject.getProjectId()).outputs(List.of()).build(), List.of());
        });
        AllTracks allTracks = program.get(AllTracks.class);
        assertEquals(1, allTracks.getRemoteAudioTracks().size());

        // The member is looked up by id and removed; the count going from 1 to 0 shows that
        // AllTracks follows the project's membership.
        TestFx.run(() -> openProject.removeMember(openProject.getProjectMembers().getMember("friend-id")));
        assertEquals(0, allTracks.getRemoteAudioTracks().size());
    }

    @Test
    void invitingAConnectionAddsAnInvitedMemberAndQueuesTheRequestsWhileOffline() throws Exception {
        program.get(Inviter.class).inviteMusicianToProject(openProject, connection);

        assertEquals(MemberStatus.INVITED, openProject.getProjectMembers().getMember("friend-id").getStatus());

        // awaitQueuedRequests returns once at least one request is present or after its time runs
        // out, so the size check that follows is what proves there is exactly one.
        List<ServerMessageDto<ProjectMemberStatusDto>> queued = awaitQueuedRequests(1);
        assertEquals(1, queued.size());
        ProjectMemberStatusDto request = queued.get(0).getDto();
        assertEquals(openProject.getProjectId(), request.getProjectId());
        assertEquals("friend-id", request.getUserId());
        assertEquals(MemberStatus.INVITED, request.getMemberStatus());

        // The outbox map's values are copied into a list so the single envelope can be checked for
        // its recipient and the project its invite message names.
        List<MessageEnvelopeDto> outbox = List.copyOf(
                program.get(OutboundMessageStorage.class).loadMessages().getMessages().values());
        assertEquals(1, outbox.size());
        assertEquals("friend-id", outbox.get(0).getToUserId());
        assertEquals(openProject.getProjectId(),
                ((ProjectInviteMessageDto) outbox.get(0).extractMessage()).getProjectId());
    }

    @Test
    void invitingAgainKeepsAnAcceptedMemberAndReinvitesADeclinedOne() throws Exception {
        Inviter inviter = program.get(Inviter.class);
        Musician declined = addConnection("declined-id");
        // Both statuses are set before either invite, so each call meets an existing member.
        openProject.addMember(connection, MemberStatus.ACCEPTED);
        openProject.addMember(declined, MemberStatus.DECLINED);

        inviter.inviteMusicianToProject(openProject, connection);
        inviter.inviteMusicianToProject(openProject, declined);

        assertEquals(MemberStatus.ACCEPTED, openProject.getProjectMembers().getMember("friend-id").getStatus());
        assertEquals(MemberStatus.INVITED, openProject.getProjectMembers().getMember("declined-id").getStatus());
        // lets the queued requests be written before the data folder goes
        awaitQueuedRequests(2);
    }

    private Musician addConnection(String id) {
        Musician musician = program.get(MusicianFactory.class).createMusician(id);
        musician.setName(id);
        program.get(MusicianStore.class).add(musician);
        return musician;
    }

    /**
     * Polls at most 100 times, 50 ms apart, about five seconds in all, and returns whatever is
     * stored by then, even if still short of count; for example with count 1 and an empty first
     * read, it sleeps 50 ms, reads again, and stops as soon as one request is there.
     */
    private List<ServerMessageDto<ProjectMemberStatusDto>> awaitQueuedRequests(int count) throws InterruptedException {
        ProjectInviteRequestStorage requestQueue = program.get(ProjectInviteRequestStorage.class);
        List<ServerMessageDto<ProjectMemberStatusDto>> queued = requestQueue.loadServerMessages();
        for (int wait = 0; queued.size() < count && wait < 100; wait++) {
            Thread.sleep(50);
            queued = requestQueue.loadServerMessages();
        }
        return queued;
    }
}
