/*
 * Tests whether an enum value is among a list of candidates.
 */
package com.obletor.core.util;

public interface EnumUtil {
    public static boolean in(Enum<?> value, Enum<?> ... values) {
        for(Enum<?> compareValue : values) {
            // Identity comparison works because each enum constant is a single instance; an empty
            // list returns false.
            if (value == compareValue) {
                return true;
            }
        }
        return false;
    }
}
