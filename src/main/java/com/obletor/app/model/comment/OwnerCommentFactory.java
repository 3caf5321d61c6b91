/*
 * Builds OwnerComment objects on two paths. A new comment made from text and a take gets entity
 * setup, its text and take target, a history listener that records later edits, and a creation
 * record in entity history. A comment rebuilt from a CommentDto keeps the dto's id and has its
 * state copied in by SaveStateRestore. That second path sets up no change tracking and writes no
 * creation record.
 */
package com.obletor.app.model.comment;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.model.take.Take;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.comment.CommentType;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class OwnerCommentFactory extends EntityFactory<OwnerComment> {
    private final SaveStateRestore restore = new SaveStateRestore();
    private final SaveStateCapture capture = new SaveStateCapture();
    private final EntityHistory history;

    @Inject
    public OwnerCommentFactory(ProjectContext projectContext, EntityHistory history,
                               ProfileControl profileControl, SystemTime systemTime) {
        super(projectContext, profileControl, systemTime);
        this.history = history;
    }

    public OwnerComment createComment(String commentText, Take targetEntity) {
        final OwnerComment ownerComment = new OwnerComment();
        initializeNewEntity(ownerComment);
        ownerComment.setText(commentText);
        ownerComment.setTargetId(targetEntity.getId());
        ownerComment.setTargetType(CommentType.TAKE);

        // The listener is attached after the fields are set, so the initial text assignment does
        // not reach it as an edit. The creation record captured next holds that starting state
        // instead.
        setupTrackingHistory(ownerComment);

        captureCreate(ownerComment);

        return ownerComment;
    }

    public OwnerComment createComment(CommentDto commentDto) {
        final OwnerComment ownerComment = new OwnerComment(commentDto.getId());
        // No change tracking is attached here, so edits to a restored comment do not reach history
        // through this factory.
        restore.apply(commentDto, ownerComment);
        return ownerComment;
    }

    private void captureCreate(OwnerComment arrangement) {
        final ChangeDto dto = capture.capture(arrangement);
        history.captureCreateHistory(dto);
    }


    private void setupTrackingHistory(OwnerComment ownerComment) {
        final HistoryListener historyListener =
                new OwnerEntityHistoryListener(ownerComment, history, s -> s.capture(ownerComment));

        ownerComment.setupChangeTracking(historyListener);
    }
}
