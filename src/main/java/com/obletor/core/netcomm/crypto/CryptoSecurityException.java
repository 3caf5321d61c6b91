/*
 * Unchecked wrapper for encryption and key failures, so callers need not declare checked security
 * exceptions; carries a message and optional cause.
 */
package com.obletor.core.netcomm.crypto;

/**
 * General unchecked exception for any encryption exception
 *
 */
public class CryptoSecurityException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public CryptoSecurityException(String message) {
    super(message);
  }

  public CryptoSecurityException(String message, Throwable cause) {
    super(message, cause);
  }
}
