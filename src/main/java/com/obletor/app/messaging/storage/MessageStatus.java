/*
 * Status recorded in each indexed message's requestStatus field; outbox queries filter on it.
 */
package com.obletor.app.messaging.storage;

public enum MessageStatus {
  WAITING_TO_SEND,
  SENDING,
  RECEIVED
}
