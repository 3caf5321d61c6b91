/*
 * Gives every library wrapper the same entry to AvDictionaryBuilder.builder().
 */
package com.obletor.app.media.libav;

public abstract class AvLibBase {

    public AvDictionaryBuilder getAVDictionaryBuilder() {
        return AvDictionaryBuilder.builder();
    }

}
