/*
 * Guice singleton factory that opens a new PacketWriter on the given file; FileNotFoundException
 * passes straight to the caller.
 */
package com.obletor.app.media.util;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileNotFoundException;

@Singleton
public class PacketWriterInjectory {
    public PacketWriter createPacketWriter(File file) throws FileNotFoundException {
        return new PacketWriter(file);
    }
}
