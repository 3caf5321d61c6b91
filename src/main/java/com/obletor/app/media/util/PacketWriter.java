/*
 * Writes the raw payload bytes of packets back to back to a file or any output stream, adding no
 * framing or headers. close() closes that stream, so the writer fits try-with-resources.
 */
package com.obletor.app.media.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bytedeco.javacpp.avcodec.AVPacket;

//TODO: Integrate this better. Where will this live? With the PacketWriterInjectory? How is it used?
public class PacketWriter implements AutoCloseable {

    private final OutputStream outputStream;

    /**
     * Opening the file can throw FileNotFoundException, which reaches the caller unchanged.
     */
    public PacketWriter(File file) throws FileNotFoundException {
        this(new FileOutputStream(file));
    }

    public PacketWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Copies packet.size() bytes from the packet's data into a heap array before writing. An
     * IOException becomes an unchecked RuntimeException that keeps the cause.
     */
    public void write(AVPacket packet) {
        int outputPacketSize = packet.size();
        byte[] fileBytes = new byte[outputPacketSize];
        packet.data().get(fileBytes);
        try {
            outputStream.write(fileBytes);
        } catch (IOException e) {
            throw new RuntimeException("Received exception while writing packets to output stream.", e);
        }
    }

    /**
     * A failure while closing is likewise rethrown as an unchecked exception.
     */
    @Override
    public void close() {
        try {
            outputStream.close();
        } catch (IOException e) {
            throw new RuntimeException("Received exception while closing output stream", e);
        }
    }
}
