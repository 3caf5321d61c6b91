/*
 * States a ChatSession's status property moves through during a call.
 */
package com.obletor.app.chat.session;

public enum ChatStatus {
  DISCONNECTED,
  INCOMING_CALL,
  CONNECTING,
  CONNECTED,
  DISCONNECTING
}
