/*
 * Keeps the owner's comments and records their deletion in entity history. Comments enter through
 * addComment, either made fresh by the factory from text and a take or rebuilt from a dto, and are
 * stored under their own id. The constructor registers handleChange on the backing map. Any
 * removal, whether by removeComment, clearComments or a put that replaces an existing id,
 * therefore captures the removed comment's state and logs it as a delete.
 */
package com.obletor.app.model.comment;

import com.google.inject.Inject;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.Take;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.core.dto.comment.CommentDto;

import javafx.collections.MapChangeListener;

public class OwnerComments extends Comments<OwnerComment> implements ProjectComponent {
    private final OwnerCommentFactory ownerCommentFactory;
    private final SaveStateCapture saveStateCapture;
    private final EntityHistory entityHistory;

    @Inject
    public OwnerComments(OwnerCommentFactory ownerCommentFactory, SaveStateCapture saveStateCapture,
                         EntityHistory entityHistory) {
        this.ownerCommentFactory = ownerCommentFactory;
        this.saveStateCapture = saveStateCapture;
        this.entityHistory = entityHistory;
        addProjectListener(this::handleChange);
    }

    public OwnerComment addComment(String commentText, Take take) {
        final OwnerComment comment = ownerCommentFactory.createComment(commentText, take);
        put(comment.getId(), comment);
        return comment;
    }

    public OwnerComment addComment(CommentDto ownerCommentDto) {
        final OwnerComment comment = ownerCommentFactory.createComment(ownerCommentDto);
        put(comment.getId(), comment);
        return comment;
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        // Visits the collection itself first, then each comment in map iteration order, which a
        // ConcurrentHashMap does not fix.
        for (final OwnerComment ownerComment : values()) {
            ownerComment.accept(visitor);
        }
    }

    private void handleChange(MapChangeListener.Change<? extends String, ? extends OwnerComment> change) {
        // Additions are not logged here. Fresh comments log their creation in the factory, and
        // dto-restored ones log nothing.
        if (change.wasRemoved()) {
            final OwnerComment ownerComment = change.getValueRemoved();
            final CommentDto capturedState = saveStateCapture.capture(ownerComment);
            entityHistory.captureDeleteHistory(capturedState);
        }
    }
}
