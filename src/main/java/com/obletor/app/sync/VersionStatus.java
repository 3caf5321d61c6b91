/*
 * Computes a VersionStatusDto for an audio project by passing one VersionStatusVisitor, keyed by
 * an id, over the project's content. The remote path visits the parts, tracks, arrangements and
 * comments held for the given remote id, and the local path visits the owner's own collections of
 * the same four kinds. Both then visit the project info and every project member, and the visitor
 * builds the result. Each call makes its own visitor, so the class holds no state.
 */
package com.obletor.app.sync;

import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.project.AudioProject;
import com.obletor.core.dto.project.VersionStatusDto;

import java.util.List;

/**
 * Methods used to generate versioning information about an audio project.
 */
public class VersionStatus {
    /**
     * Calculate the version status of the remote representation of the project.
     */
    public VersionStatusDto calculateRemoteStatus(String remoteId, AudioProject project) {

        // The remoteId becomes the visitor's owner id, which the remote helper methods read back
        // to pick that remote's content.
        VersionStatusVisitor versionStatusVisitor = new VersionStatusVisitor(remoteId);

        // Determine parts for this owner in the latest project version
        calculateStatusOfRemoteParts(project, versionStatusVisitor);
        calculateStatusOfRemoteTracks(project, versionStatusVisitor);
        calculateStatusOfRemoteArrangements(project, versionStatusVisitor);
        calculateStatusOfRemoteComments(project, versionStatusVisitor);

        // Project info and members are shared by both paths; the local or remote choice only
        // affects the four content kinds above.
        calculateStatusOfProject(project, versionStatusVisitor);
        calculateStatusOfMembers(project, versionStatusVisitor);
        return versionStatusVisitor.buildStatus();
    }

    /**
     * Calculate the version status of the local representation of the project.
     */
    public VersionStatusDto calculateLocalStatus(String ownerId, AudioProject project) {

        // Here the visitor's id is not used to select content; the local helpers read the owner
        // collections directly.
        VersionStatusVisitor versionStatusVisitor = new VersionStatusVisitor(ownerId);

        // Determine parts for this owner in the latest project version
        calculateStatusOfLocalParts(project, versionStatusVisitor);
        calculateStatusOfLocalTracks(project, versionStatusVisitor);
        calculateStatusOfLocalArrangements(project, versionStatusVisitor);
        calculateStatusOfLocalComments(project, versionStatusVisitor);

        calculateStatusOfProject(project, versionStatusVisitor);
        calculateStatusOfMembers(project, versionStatusVisitor);
        return versionStatusVisitor.buildStatus();
    }

    private void calculateStatusOfLocalComments(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        project.getProjectComments().getOwnerComments().accept(versionStatusVisitor);
    }

    private void calculateStatusOfRemoteComments(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        // Selects remote comments by the visitor's owner id, which is the remoteId from
        // calculateRemoteStatus.
        project.getProjectComments().getRemoteComments(versionStatusVisitor.getOwnerId()).accept(versionStatusVisitor);
    }

    private void calculateStatusOfRemoteArrangements(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        project.getRemoteArrangements(versionStatusVisitor.getOwnerId()).accept(versionStatusVisitor);
    }

    private void calculateStatusOfLocalArrangements(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        project.getOwnerArrangements().accept(versionStatusVisitor);
    }

    private void calculateStatusOfRemoteTracks(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        project.getRemoteTracks(versionStatusVisitor.getOwnerId()).accept(versionStatusVisitor);
    }

    private void calculateStatusOfLocalTracks(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        project.getOwnerTracks().accept(versionStatusVisitor);
    }

    private void calculateStatusOfLocalParts(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        // Parts are visited one at a time, unlike tracks, arrangements and comments, whose
        // collections accept the visitor as a whole.
        List<OwnerPart> parts = project.getOwnerParts().getParts();
        for (OwnerPart part : parts) {
            part.accept(versionStatusVisitor);
        }
    }

    private void calculateStatusOfRemoteParts(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        // Looked up by the visitor's owner id, so the id given to calculateRemoteStatus picks
        // which remote's parts are counted.
        RemoteParts remoteParts = project.getRemoteParts(versionStatusVisitor.getOwnerId());
        for (RemotePart part : remoteParts.getParts()) {
            part.accept(versionStatusVisitor);
        }
    }

    private void calculateStatusOfProject(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        project.getProjectInfo().accept(versionStatusVisitor);
    }

    private void calculateStatusOfMembers(AudioProject project, VersionStatusVisitor versionStatusVisitor) {
        // Every member is visited whatever its status, in both the local and the remote
        // calculation.
        ProjectMembers members = project.getProjectMembers();
        for (ProjectMember member : members.getMembers()) {
            member.accept(versionStatusVisitor);
        }
    }
}
