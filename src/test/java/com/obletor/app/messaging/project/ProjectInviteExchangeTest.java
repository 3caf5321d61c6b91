/*
 * Runs two musicians' programs, an owner and a member, each in its own folder, against one shared
 * server from StandInServerSupport; each has the other as a connection, and the owner has an empty
 * project open. Each test sends an invite from the owner, lets the member answer it through the
 * received message, and then calls the permissions sync the program would run on a membership
 * change, since received notices alone do not change any member's status. The cases cover
 * acceptance, which gives the member a copy of the project; a decline followed by removal; and a
 * member whose removal makes their own sync be refused while their stored copy stays as it was.
 */
package com.obletor.app.messaging.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestMusician;
import com.obletor.app.messaging.common.MessageCenter;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianFactory;
import com.obletor.app.musician.MusicianStore;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.sync.ProjectPermissionsSyncService;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.stubs.server.StandInServerSupport;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An owner invites a connection to the open project; the invite and its answer travel as messages
 * through the stand-in server.
 */
class ProjectInviteExchangeTest {

    /**
     * The two folders are separate, so the programs keep their profiles, projects and messages
     * apart.
     */
    @TempDir
    Path ownerDir;
    @TempDir
    Path memberDir;

    private StandInServerSupport server;
    private TestMusician owner;
    private TestMusician member;
    private AudioProject project;

    @BeforeEach
    void ownerWithOpenProjectAndConnectedMember() throws Exception {
        // The server comes first because every TestMusician is built against it.
        server = new StandInServerSupport();
        owner = startProgram(ownerDir, "owner");
        member = startProgram(memberDir, "member");
        // Only the owner has a project; the member gets one only by accepting.
        owner.get(ProjectLoader.class).createEmptyProject();
        project = owner.get(ProjectControl.class).getCurrentProject();
        // Connections are registered on both sides, so the owner's MusicianStore can return the
        // member for the invite and the member's store knows the sender.
        addConnection(owner, member);
        addConnection(member, owner);
    }

    @AfterEach
    void stop() {
        // The programs are closed before the server they talk to.
        member.close();
        owner.close();
        server.close();
    }

    @Test
    void acceptedInviteReachesTheOwnerAndMakesAMember() throws Exception {
        owner.get(Inviter.class).inviteMusicianToProject(project,
                owner.get(MusicianStore.class).getMusician(member.getUserId()));

        ProjectInviteRequest request = member.awaitMessage(ProjectInviteRequest.class);
        // The description names the project by the title createEmptyProject gave it.
        assertEquals("You are invited to join the project 'Empty Project'.", request.getDescription());
        // acceptAndOpen runs on the JavaFX thread and switches the member's current project to the
        // shared one checked below.
        TestFx.run(request::acceptAndOpen);
        // the owner's project, stored empty with the owner as a member, for the owner's peer sync to fill
        AudioProject shared = member.get(ProjectControl.class).getCurrentProject();
        assertEquals(project.getProjectId(), shared.getProjectId());
        assertEquals(owner.getUserId(), shared.getProjectInfo().getOwnerId());
        assertEquals(project.getProjectInfo().getDataFormatVersion(), shared.getProjectInfo().getDataFormatVersion());
        assertEquals(MemberStatus.ACCEPTED, shared.getProjectMembers().getMember(owner.getUserId()).getStatus());

        // The owner's view of the member changes only with the sync call below, not when this
        // notice arrives.
        ProjectInviteAccept notice = owner.awaitMessage(ProjectInviteAccept.class);
        assertEquals("Your invitation to the project 'Empty Project' was accepted.", notice.getDescription());
        // what the program does when the server says the project's members changed
        owner.get(ProjectPermissionsSyncService.class).syncProjectPermissions(project.getProjectId());
        assertEquals(MemberStatus.ACCEPTED, project.getProjectMembers().getMember(member.getUserId()).getStatus());
    }

    @Test
    void declinedInviteReachesTheOwnerAndMarksTheMemberDeclined() throws Exception {
        owner.get(Inviter.class).inviteMusicianToProject(project,
                owner.get(MusicianStore.class).getMusician(member.getUserId()));

        // The method reference evaluates awaitMessage on the test thread first; only decline
        // itself goes through TestFx.run.
        TestFx.run(member.awaitMessage(ProjectInviteRequest.class)::decline);

        ProjectInviteDecline notice = owner.awaitMessage(ProjectInviteDecline.class);
        assertEquals("Your invitation to the project 'Empty Project' was declined.", notice.getDescription());
        owner.get(ProjectPermissionsSyncService.class).syncProjectPermissions(project.getProjectId());
        assertEquals(MemberStatus.DECLINED, project.getProjectMembers().getMember(member.getUserId()).getStatus());

        // the members panel's "Remove from Project"; the server forgets the member with the next sync
        TestFx.run(() -> project.getProjectMembers().deleteMember(member.getUserId()));
        // After the local delete, this sync makes the server drop the member as well, so getMember
        // returns null afterwards.
        owner.get(ProjectPermissionsSyncService.class).syncProjectPermissions(project.getProjectId());
        assertNull(project.getProjectMembers().getMember(member.getUserId()));
    }

    @Test
    void removedMembersPermissionsSyncIsRefusedAndLeavesTheirCopy() throws Exception {
        owner.get(Inviter.class).inviteMusicianToProject(project,
                owner.get(MusicianStore.class).getMusician(member.getUserId()));
        // accept, unlike acceptAndOpen, does not open the project, so the member's copy is read
        // from ProjectStore further down.
        TestFx.run(member.awaitMessage(ProjectInviteRequest.class)::accept);
        owner.awaitMessage(ProjectInviteAccept.class);
        // This first sync records the member as ACCEPTED on the owner's side before the removal is
        // made.
        owner.get(ProjectPermissionsSyncService.class).syncProjectPermissions(project.getProjectId());

        TestFx.run(() -> project.removeMember(project.getProjectMembers().getMember(member.getUserId())));
        // The owner's sync sends the removal to the server.
        owner.get(ProjectPermissionsSyncService.class).syncProjectPermissions(project.getProjectId());

        member.get(ProjectPermissionsSyncService.class).syncProjectPermissions(project.getProjectId());
        // The stored copy still lists the owner as ACCEPTED, so the refused sync left it
        // unchanged.
        AudioProject copy = member.get(ProjectStore.class).loadProjectById(project.getProjectId());
        assertEquals(MemberStatus.ACCEPTED, copy.getProjectMembers().getMember(owner.getUserId()).getStatus());
    }

    /**
     * Storage, messaging and click outputs are started before logging in, in the order the program
     * itself uses.
     */
    private TestMusician startProgram(Path dataDir, String username) {
        TestMusician musician = new TestMusician(dataDir, server, username);
        // started in the program's order (storage, messaging, audio), then logged in
        musician.startStorage();
        musician.get(MessageCenter.class).initialize();
        musician.get(ClickTonePlayer.class).setupDefaultOutputChannels();
        musician.logIn();
        return musician;
    }

    /**
     * The connection is recorded only in the local MusicianStore, with the other musician's
     * username as its name; nothing goes through the server.
     */
    private static void addConnection(TestMusician to, TestMusician connection) {
        Musician musician = to.get(MusicianFactory.class).createMusician(connection.getUserId());
        musician.setName(connection.getUsername());
        to.get(MusicianStore.class).add(musician);
    }
}
