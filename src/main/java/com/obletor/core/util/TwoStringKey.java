package com.obletor.core.util;

import lombok.EqualsAndHashCode;

/**
 * A means to build a Java map with a 2-element String key.
 */
@EqualsAndHashCode
public class TwoStringKey {
    /**
     * Lombok's equals and hashCode use both fields in order, so ("a", "b") and ("b", "a") are
     * different keys.
     */
    private final String s1;
    private final String s2;

    public TwoStringKey(String s1, String s2) {
        this.s1 = s1;
        this.s2 = s2;
    }
}
