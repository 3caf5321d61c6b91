/*
 * Fills the project being visited with the parts, tracks, members and local user id of a fixed
 * source project. Each visit method reads the matching collection from the source and passes its
 * entries to the visited object's add methods. Remote parts and tracks are looked up in the source
 * by the visited collection's owner id, so owner collections must already exist in the target for
 * their remote entries to be copied.
 */
package com.obletor.app.storage.project;

import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.AbstractProjectVisitor;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteTracks;

public class ProjectCopyVisitor extends AbstractProjectVisitor {

    private final AudioProject sourceProject;

    public ProjectCopyVisitor(AudioProject sourceProject) {
        this.sourceProject = sourceProject;
    }

    /**
     * Entries are added to whatever the target already holds; nothing is removed first.
     */
    @Override
    public void visit(OwnerParts parts) {
        for (OwnerPart part : sourceProject.getOwnerParts().getParts()) {
            parts.addPart(part);
        }
    }

    @Override
    public void visit(RemoteParts remoteParts) {
        // The owner id comes from the target, so the source is asked for the remote parts of that
        // same owner.
        for (RemotePart remotePart : sourceProject.getRemoteParts(remoteParts.getOwnerId()).getParts()) {
            remoteParts.addPart(remotePart);
        }
    }

    @Override
    public void visit(OwnerTracks ownerTracks) {
        // Audio tracks are added before MIDI tracks, each in the order the source lists them.
        OwnerTracks sourceOwnerTracks = sourceProject.getOwnerTracks();
        for (OwnerAudioTrack ownerAudioTrack : sourceOwnerTracks.getAudioTracks()) {
            ownerTracks.addAudioTrack(ownerAudioTrack);
        }
        for (OwnerMidiTrack ownerMidiTrack : sourceOwnerTracks.getMidiTracks()) {
            ownerTracks.addMidiTrack(ownerMidiTrack);
        }
    }

    @Override
    public void visit(RemoteTracks remoteTracks) {
        RemoteTracks sourceRemoteTracks = sourceProject.getRemoteTracks(remoteTracks.getOwnerId());
        for (RemoteAudioTrack remoteAudioTrack : sourceRemoteTracks.getAudioTracks()) {
            remoteTracks.addAudioTrack(remoteAudioTrack);
        }
        for (RemoteMidiTrack remoteMidiTrack : sourceRemoteTracks.getMidiTracks()) {
            remoteTracks.addMidiTrack(remoteMidiTrack);
        }
    }

    /**
     * Adds every source member, then copies the source's local user id onto the target.
     */
    @Override
    public void visit(AudioProject audioProject) {
        for (ProjectMember projectMember : sourceProject.getProjectMembers().getMembers()) {
            audioProject.addMember(projectMember);
        }
        audioProject.setLocalUserId(sourceProject.getLocalUserId());
    }
}
