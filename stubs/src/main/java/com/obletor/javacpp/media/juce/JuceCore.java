/*
 * Stand-in for the JUCE binding's JuceCore (juce::String, juce::BigInteger, juce::StringArray
 * and juce::Array), in plain Java. The maker's native JUCE library is not available.
 */
package com.obletor.javacpp.media.juce;

import java.util.List;

public class JuceCore {

    public static class JuceString {
        private final String value;

        public JuceString(String value) {
            this.value = value == null ? "" : value;
        }

        public String toStdString() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Channel bit set, as used for the active channels of an audio device setup.
     */
    public static class BigInteger {
        /**
         * Keeps only 64 bits in one long, so no channel above bit 63 can be set, whereas
         * juce::BigInteger grows to hold any number of bits.
         */
        private final long bits;

        public BigInteger(long bits) {
            this.bits = bits;
        }

        long bits() {
            return bits;
        }

        public int countNumberOfSetBits() {
            return Long.bitCount(bits);
        }

        public JuceString toString(int base, int minimumNumCharacters) {
            StringBuilder text = new StringBuilder(Long.toString(bits, base));
            while (text.length() < minimumNumCharacters) {
                text.insert(0, '0');
            }
            return new JuceString(text.toString());
        }
    }

    public static class StringArray {
        private final List<String> values;

        public StringArray(List<String> values) {
            this.values = List.copyOf(values);
        }

        public List<String> toList() {
            return values;
        }
    }

    public static class IntArray {
        private final List<Integer> values;

        public IntArray(List<Integer> values) {
            this.values = List.copyOf(values);
        }

        public List<Integer> toList() {
            return values;
        }
    }

    public static class DoubleArray {
        private final List<Double> values;

        public DoubleArray(List<Double> values) {
            this.values = List.copyOf(values);
        }

        public List<Double> toList() {
            return values;
        }
    }
}
