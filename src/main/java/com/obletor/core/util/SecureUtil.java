package com.obletor.core.util;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

/**
 * Transforms a password before it leaves this machine, so that the plain password is never sent.
 */
public class SecureUtil {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int ITERATIONS = 65536;
    private static final int KEY_LENGTH_BITS = 256;

    private SecureUtil() {
    }

    /**
     * Hash a password, salted with the user id, so the same password gives a different result for each user.
     *
     * @param password the password as typed.
     * @param userId   the id of the user the password belongs to.
     * @return the hash as lower case hex.
     */
    public static String secure(String password, String userId) {
        // The UTF-8 user id is the salt, so a given password and user always give the same hash,
        // which can be compared.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(),
                userId.getBytes(StandardCharsets.UTF_8),
                ITERATIONS,
                KEY_LENGTH_BITS);
        try {
            // 256 bits give 32 bytes, so the hex string has 64 characters.
            byte[] hash = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec).getEncoded();
            return HexFormat.of().formatHex(hash);
        } catch (GeneralSecurityException e) {
            // A missing algorithm is a setup error rather than bad input, so it is rethrown
            // unchecked.
            throw new IllegalStateException("Unable to hash password", e);
        } finally {
            // Clears the spec's copy of the password whether hashing succeeded or failed.
            keySpec.clearPassword();
        }
    }
}
