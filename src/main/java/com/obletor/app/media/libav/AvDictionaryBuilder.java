/*
 * Fluent builder collecting string options into one AVDictionary; build returns that same
 * dictionary rather than a snapshot.
 */
package com.obletor.app.media.libav;

import static org.bytedeco.javacpp.avutil.av_dict_set;

import org.bytedeco.javacpp.avutil.AVDictionary;

public class AvDictionaryBuilder {

    private final AVDictionary avDictionary;
    
    public AvDictionaryBuilder() {
        avDictionary = new AVDictionary();
    }
    
    public AvDictionaryBuilder setOption(String key, String value) {
        // Flags 0 replaces any earlier value stored under the same key.
        av_dict_set(avDictionary, key, value, 0);
        return this;
    }
    
    public static AvDictionaryBuilder builder() {
        return new AvDictionaryBuilder();
    }

    public AVDictionary build() {
        return avDictionary;
    }
}
