package com.obletor.app.ui.util;

/**
 * Converts a velocity value into an integer amount to adjust
 * a value by and ensures that the adjustment remains within
 * a specified range.
 */
public class RangeVelocity {
    private final static double FINE_INC = 1L;
    private final static double FINE_DEC = -1L;
    private final static double COARSE_INC = 5L;
    private final static double COARSE_DEC = -5L;

    private final double min;
    private final double max;

    private RangeVelocity(RangeVelocityBuilder builder) {
        this.min = builder.min;
        this.max = builder.max;
    }

    /**
     * Increase or decrease the value based on the velocity of the <code>scrollValue</code>.
     *
     * <p>
     * The sign of <code>scrollValue</code> decides the direction and its magnitude
     * decides whether the value changes quicker.
     * The value is adjusted by 1 for a negative <code>scrollValue</code> (FINE_INC),
     * by -1 for a positive one (FINE_DEC), and by 5 (COARSE_INC) or -5 (COARSE_DEC)
     * respectively when the magnitude is at least 50.
     * The result is clamped to the range and rounded.
     * </p>
     *
     * <table border="1">
     *   <caption style="text-align: left; caption-side: bottom;">
     *      {@link #process(double, double)}: Added (<i>value</i>) by direction × velocity
     *   </caption>
     *   <tr>
     *     <th>speed</th><th title="scrollValue &lt; 0.0">INC</th><th title="scrollValue &gt; 0.0">DEC</th>
     *   </tr>
     *   <tr>
     *     <td title="|scrollValue| &lt; 50.0">slow</td><td>1.0</td><td>-1.0</td>
     *   </tr>
     *   <tr>
     *     <td title="|scrollValue| ≥ 50.0">fast</td><td>5.0</td><td>-5.0</td>
     *   </tr>
     * </table>
     *
     * @param scrollValue The scroll velocity.
     * @param currentValue The current value.
     *
     * @return The value adjusted according to <code>scrollValue</code>.
     */
    public double process(double scrollValue, double currentValue) {
        // Zero movement returns currentValue unrounded and unclamped.
        if (scrollValue == 0.0F) {
            return currentValue;
        }

        double delta;
        // A magnitude of exactly 50 counts as fast.
        if (Math.abs(scrollValue) < 50.0F) {
            delta = scrollValue < 0.0F ? FINE_INC : FINE_DEC;
        } else {
            delta = scrollValue < 0.0F ? COARSE_INC : COARSE_DEC;
        }

        // Clamped before rounding. With min 0 and max 100, current 98 and scrollValue -60 give 98
        // + 5 = 103, clamped to 100. If min exceeds max, the result is min. Math.round yields a
        // long, widened back to double.
        return Math.round(Math.max(Math.min(delta+currentValue, max), min));
    }

    public static RangeVelocityBuilder builder() {
        return new RangeVelocityBuilder();
    }

    public static class RangeVelocityBuilder {
        /**
         * Both bounds default to 0.0 when unset, which clamps every nonzero-scroll result to 0.
         */
        private double min;
        private double max;

        public RangeVelocityBuilder min(double min) {
            this.min = min;
            return this;
        }

        public RangeVelocityBuilder max(double max) {
            this.max = max;
            return this;
        }

        public RangeVelocity build() {
            return new RangeVelocity(this);
        }
    }
}
