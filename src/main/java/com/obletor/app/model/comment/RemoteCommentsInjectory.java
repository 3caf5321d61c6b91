/*
 * Hands out a new RemoteComments on each call. Each one is bound to the given remote id and shares
 * the single injected RemoteCommentFactory.
 */
package com.obletor.app.model.comment;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class RemoteCommentsInjectory {
    private final RemoteCommentFactory remoteCommentFactory;

    @Inject
    public RemoteCommentsInjectory(RemoteCommentFactory remoteCommentFactory) {
        this.remoteCommentFactory = remoteCommentFactory;
    }

    public RemoteComments createRemoteComments(String remoteId) {
        return new RemoteComments(remoteId, remoteCommentFactory);
    }
}
