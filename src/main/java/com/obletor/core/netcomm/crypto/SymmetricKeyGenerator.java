/*
 * generateKey draws a fresh random key from the platform provider, and decodeKey rebuilds a key
 * from its base64 text.
 */
package com.obletor.core.netcomm.crypto;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Creates the AES keys used by {@link SymmetricEncrypt}, and restores them from their base64 form.
 */
public class SymmetricKeyGenerator {

    private static final String ALGORITHM = "AES";
    private static final int KEY_SIZE_BITS = 256;

    public SecretKey generateKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
        // Fixes the size at 256 bits instead of using the provider's default.
        keyGenerator.init(KEY_SIZE_BITS);
        return keyGenerator.generateKey();
    }

    public SecretKey decodeKey(String base64Key) {
        // Invalid base64 throws IllegalArgumentException. Any decoded length is wrapped as is, and
        // AES accepts only 16, 24 or 32 bytes when a cipher uses the key.
        byte[] keyBytes = Base64.getDecoder().decode(base64Key);
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }
}
