/*
 * Supplies empty visit methods for the project's node types, so a concrete visitor extends this
 * class and overrides only the nodes it acts on. Traversal order is not decided here. Accept
 * methods such as AudioProject.accept and RemoteParts.accept call visit on themselves and then
 * forward the visitor to their children, so these methods only react to a node and do not walk
 * into it. The overload that runs is picked from the static type passed to visit(this) in each
 * accept.
 */
package com.obletor.app.model.project;

import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.arrangement.OwnerArrangements;
import com.obletor.app.model.arrangement.RemoteArrangement;
import com.obletor.app.model.arrangement.RemoteArrangementStep;
import com.obletor.app.model.arrangement.RemoteArrangements;
import com.obletor.app.model.comment.OwnerComment;
import com.obletor.app.model.comment.OwnerComments;
import com.obletor.app.model.comment.RemoteComment;
import com.obletor.app.model.comment.RemoteComments;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.OwnerParts;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.part.RemoteParts;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerMidiTake;
import com.obletor.app.model.take.RemoteAudioTake;
import com.obletor.app.model.take.RemoteMidiTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerAudioTrackPart;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.model.track.owner.OwnerTracks;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrackPart;
import com.obletor.app.model.track.remote.RemoteMidiTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrackPart;
import com.obletor.app.model.track.remote.RemoteTracks;

public abstract class AbstractProjectVisitor implements ProjectVisitor{

    /**
     * Tracks get four separate overloads, owner or remote and audio or MIDI, so a visitor can tell
     * the kinds apart without instanceof checks.
     */
    public void visit(OwnerAudioTrack projectAudioTrack) {

    }

    public void visit(OwnerMidiTrack projectMidiTrack) {

    }

    public void visit(RemoteAudioTrack remoteAudioTrack) {

    }

    public void visit(RemoteMidiTrack remoteMidiTrack) {

    }

    /**
     * Track-part callbacks, split by owner or remote and by audio or MIDI, like the tracks above.
     */
    public void visit(OwnerAudioTrackPart ownerAudioTrackPart) {

    }

    public void visit(OwnerMidiTrackPart ownerMidiTrackPart) {

    }

    public void visit(RemoteAudioTrackPart remoteAudioTrackPart) {

    }

    public void visit(RemoteMidiTrackPart remoteMidiTrackPart) {

    }

    /**
     * Take callbacks. Because every body in this class is empty, an override does not need to call
     * super.
     */
    public void visit(OwnerAudioTake projectAudioTake) {

    }

    public void visit(RemoteAudioTake remoteAudioTake) {

    }

    public void visit(OwnerMidiTake ownerMidiTake) {

    }

    public void visit(RemoteMidiTake remoteMidiTake) {

    }

    /**
     * RemoteParts.accept calls visit(RemoteParts) before it visits its parts, so this callback for
     * each RemotePart runs after the callback for its container.
     */
    public void visit(OwnerPart projectPart) {

    }

    public void visit(RemotePart remotePart) {

    }

    /**
     * Called from AudioProject.accept right after visit(AudioProject), before the members and the
     * other components.
     */
    public void visit(ProjectInfo projectInfo) {

    }

    /**
     * Container-level part callbacks, one for each kind of part collection.
     */
    public void visit(OwnerParts ownerParts) {

    }

    public void visit(RemoteParts remoteParts) {

    }

    public void visit(ProjectParts projectParts) {

    }

    /**
     * Container-level track callbacks for the owner track set and for each remote member's track
     * set.
     */
    public void visit(OwnerTracks ownerAudioTracks) {

    }

    public void visit(RemoteTracks remoteTracks) {

    }

    /**
     * Member callbacks, one for a single member and one for the whole member set.
     */
    public void visit(ProjectMember projectMember) {

    }

    public void visit(ProjectMembers projectMembers) {

    }

    /**
     * Arrangement callbacks, covering containers, single arrangements and their steps, each split
     * into owner and remote.
     */
    public void visit(OwnerArrangements arrangement) {

    }

    public void visit(RemoteArrangements remoteArrangements) {

    }

    public void visit(OwnerArrangement arrangement) {

    }

    public void visit(RemoteArrangement remoteArrangement) {

    }

    public void visit(OwnerArrangementStep arrangementStep) {

    }

    public void visit(RemoteArrangementStep remoteArrangementStep) {

    }

    /**
     * Comment callbacks, split the same way as arrangements into containers and single comments.
     */
    public void visit(OwnerComments ownerComments){

    }

    public void visit(RemoteComments remoteComments){

    }

    public void visit(OwnerComment ownerComment){

    }

    public void visit(RemoteComment remoteComment){

    }

    /**
     * Called first in AudioProject.accept, before any child component is visited.
     */
    public void visit(AudioProject audioProject) {

    }

    /**
     * Reached last among AudioProject's children, after the comments.
     */
    public void visit(ProjectPreferences preferences) {

    }

}
