/*
 * Callback that is handed a ReceiveMessage through messageProcessed.
 */
package com.obletor.core.netcomm.msg;

public interface MessageProcessedListener {

    public void messageProcessed(ReceiveMessage message);
}
