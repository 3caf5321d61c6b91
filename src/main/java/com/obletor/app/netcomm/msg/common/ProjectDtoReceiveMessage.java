/*
 * Base for received DTO messages whose work touches project or UI state. Subclasses call
 * runInJavaFx to queue that work on the JavaFX runner instead of running it on the receiving
 * thread.
 */
package com.obletor.app.netcomm.msg.common;

import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.core.netcomm.msg.DtoReceiveMessage;
import com.obletor.core.netcomm.msg.MessageConfig;

public abstract class ProjectDtoReceiveMessage<T> extends DtoReceiveMessage<T> {
    private final JavaFxRunner javaFxRunner;

    public ProjectDtoReceiveMessage(final MessageConfig messageConfig,
                                    final JavaFxRunner javaFxRunner,
                                    final Class<T> type) {
        super(messageConfig, type);
        this.javaFxRunner = javaFxRunner;
    }

    protected void runInJavaFx(final Runnable runnable) {
        javaFxRunner.runLater(runnable);
    }
}
