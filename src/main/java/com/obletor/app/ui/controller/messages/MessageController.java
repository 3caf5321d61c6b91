package com.obletor.app.ui.controller.messages;

import com.obletor.app.messaging.common.MusicianMessage;

/**
 * Base class for per-message controllers. It holds a callback that closes the message center.
 */
public abstract class MessageController
{
    /**
     * Set by the message center when it loads the view; null until then.
     */
    protected Runnable closeMessageCenter;

    public abstract void setMessage(MusicianMessage message);

    public void setCloseMessageCenter(Runnable closeMessageCenter)
    {
        this.closeMessageCenter = closeMessageCenter;
    }
}
