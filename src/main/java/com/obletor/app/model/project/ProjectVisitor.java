/*
 * Declares one visit overload per project model type, from the project itself down to takes,
 * arrangement steps and comments, so a traversal can hand each element to its matching handler.
 * Overloads are chosen by the argument's compile-time type, so owner and remote variants each need
 * their own method.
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

public interface ProjectVisitor {

    void visit(AudioProject audioProject);

    void visit(ProjectPreferences projectPreferences);

    /**
     * Tracks and track parts each come in four variants, crossing audio or MIDI with owner or
     * remote, and each variant has its own overload.
     */
    void visit(OwnerAudioTrack track);
    void visit(OwnerMidiTrack track);
    void visit(RemoteAudioTrack track);
    void visit(RemoteMidiTrack track);

    void visit(OwnerAudioTrackPart trackPart);
    void visit(OwnerMidiTrackPart trackPart);
    void visit(RemoteAudioTrackPart trackPart);
    void visit(RemoteMidiTrackPart trackPart);

    /**
     * Takes are split the same way into owner and remote audio and MIDI overloads, so an
     * implementation can route each kind to its own storage.
     */
    void visit(OwnerAudioTake take);

    void visit(RemoteAudioTake take);

    void visit(OwnerMidiTake take);

    void visit(RemoteMidiTake take);

    void visit(OwnerPart part);

    void visit(RemotePart part);

    void visit(ProjectInfo projectInfo);

    /**
     * Container types such as OwnerParts, ProjectParts, OwnerTracks and RemoteTracks have entries
     * of their own as well as their elements, so an implementation can act on a whole collection
     * or on each item.
     */
    void visit(OwnerParts ownerParts);

    void visit(RemoteParts remoteParts);

    void visit(ProjectParts projectParts);

    void visit(OwnerTracks ownerTracks);

    void visit(RemoteTracks remoteTracks);

    /**
     * Members and the ProjectMembers container are visited separately, like the other collections.
     */
    void visit(ProjectMember projectMember);

    void visit(ProjectMembers projectMembers);

    void visit(OwnerArrangements ownerArrangements);

    void visit(RemoteArrangements remoteArrangements);

    void visit(OwnerArrangement arrangement);

    void visit(RemoteArrangement remoteArrangement);
    /**
     * Arrangement steps have their own owner and remote entries, apart from the arrangements.
     */
    void visit(OwnerArrangementStep arrangementStep);

    void visit(RemoteArrangementStep remoteArrangementStep);

    void visit(OwnerComments ownerComments);

    void visit(RemoteComments remoteComments);

    /**
     * Single comments are separate from the OwnerComments and RemoteComments containers above.
     */
    void visit(OwnerComment ownerComment);

    void visit(RemoteComment remoteComment);

}
