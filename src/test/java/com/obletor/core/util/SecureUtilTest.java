/*
 * Checks that SecureUtil.secure gives the same hash for the same password and user id, and a
 * different hash for another user id.
 */
package com.obletor.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SecureUtilTest {

    @Test
    void loginHashMatchesTheHashMadeAtAccountCreationAndIsSaltedByUserId() {
        String atAccountCreation = SecureUtil.secure("pass word", "user-1");

        assertEquals(atAccountCreation, SecureUtil.secure("pass word", "user-1"));
        assertNotEquals(atAccountCreation, SecureUtil.secure("pass word", "user-2"));
    }
}
