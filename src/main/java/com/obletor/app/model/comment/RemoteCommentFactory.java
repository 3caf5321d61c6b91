/*
 * Rebuilds remote comments from dtos, keeping the dto's id and copying the rest of the state with
 * SaveStateRestore. Unlike the owner factory, it sets up no change tracking and writes no history.
 */
package com.obletor.app.model.comment;

import com.google.inject.Singleton;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.comment.CommentDto;

@Singleton
public class RemoteCommentFactory {
    private final SaveStateRestore restore = new SaveStateRestore();

    public RemoteComment restoreRemoteComment(CommentDto remoteCommentDto) {
        final RemoteComment remoteComment =
                new RemoteComment(remoteCommentDto.getId());
        restore.apply(remoteCommentDto, remoteComment);
        return remoteComment;
    }
}
