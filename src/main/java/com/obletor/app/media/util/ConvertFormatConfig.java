/*
 * Immutable value that carries the source and destination width, height and pixel-format ints for
 * a video format conversion, built through the nested Builder. build() copies the builder's six
 * fields into a new instance each time. Later setter calls therefore don't affect configs already
 * built, and one builder can produce several configs.
 */
package com.obletor.app.media.util;

public class ConvertFormatConfig {

    private final int sourceWidth;

    private final int sourceHeight;

    private final int sourceFormat;

    private final int destWidth;

    private final int destHeight;

    private final int destFormat;

    /**
     * Private so the only way to build an instance is through Builder, which supplies all six
     * values at once.
     */
    private ConvertFormatConfig(Builder builder ) {
        this.sourceWidth = builder.sourceWidth;
        this.sourceHeight = builder.sourceHeight;
        this.sourceFormat = builder.sourceFormat;
        this.destWidth = builder.destWidth;
        this.destHeight = builder.destHeight;
        this.destFormat = builder.destFormat;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getSourceFormat() {
        return sourceFormat;
    }

    public int getDestWidth() {
        return destWidth;
    }

    public int getDestHeight() {
        return destHeight;
    }

    public int getDestFormat() {
        return destFormat;
    }

    /**
     * A setter that is never called leaves its field at the int default of zero. build() does no
     * checking, so a zero width, height or format passes straight into the config.
     */
    public static class Builder {

        private int sourceWidth;
        private int sourceHeight;
        private int sourceFormat;
        private int destWidth;
        private int destHeight;
        private int destFormat;

        public ConvertFormatConfig build() {
            return new ConvertFormatConfig(this);
        }

        public Builder sourceWidth(int sourceWidth) {
            this.sourceWidth = sourceWidth;
            return this;
        }

        public Builder sourceHeight(int sourceHeight) {
            this.sourceHeight = sourceHeight;
            return this;
        }

        public Builder sourceFormat(int sourceFormat) {
            this.sourceFormat = sourceFormat;
            return this;
        }

        public Builder destWidth(int destWidth) {
            this.destWidth = destWidth;
            return this;
        }

        public Builder destHeight(int destHeight) {
            this.destHeight = destHeight;
            return this;
        }

        public Builder destFormat(int destFormat) {
            this.destFormat = destFormat;
            return this;
        }
    }
}
