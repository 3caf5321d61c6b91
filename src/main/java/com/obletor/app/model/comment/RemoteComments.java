/*
 * Holds one remote member's comments, keyed by comment id and tagged with that member's id.
 * Comments arrive either already built or as dtos rebuilt by the factory, and a repeated id
 * replaces the earlier comment. Visiting reaches the set first and then each comment.
 */
package com.obletor.app.model.comment;

import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.core.dto.comment.CommentDto;

public class RemoteComments extends Comments<RemoteComment> implements ProjectComponent {
    private final String ownerId;
    private final RemoteCommentFactory remoteCommentFactory;

    public RemoteComments(String ownerId, RemoteCommentFactory remoteCommentFactory) {
        this.ownerId = ownerId;
        this.remoteCommentFactory = remoteCommentFactory;
    }


    /**
     * Stores the given object as it is, without going through the factory.
     */
    public void addComment(RemoteComment comment) {
        put(comment.getId(), comment);
    }

    public RemoteComment addComment(CommentDto remoteCommentDto) {
        final RemoteComment remoteComment =
                remoteCommentFactory.restoreRemoteComment(remoteCommentDto);
        put(remoteComment.getId(), remoteComment);
        return remoteComment;
    }


    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        for (final RemoteComment remoteComment : values()) {
            remoteComment.accept(visitor);
        }
    }
}
