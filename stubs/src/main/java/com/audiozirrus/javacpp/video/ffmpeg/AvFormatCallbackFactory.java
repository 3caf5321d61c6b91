/*
 * Stand-in for the maker's native binding AvFormatCallbackFactory, which is not available: the AVIO
 * read and seek callbacks that let FFmpeg read a stream held in memory, written in Java over the
 * bytedeco FFmpeg API.
 *
 * A reader's native memory holds the stream size and read position, then the stream's bytes; its
 * address is the opaque pointer that FFmpeg passes to the callbacks.
 */
package com.audiozirrus.javacpp.video.ffmpeg;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;

public class AvFormatCallbackFactory {

    static {
        // JavaCPP 1.4.4 keeps its Pointer natives in the JNI libraries of its presets.
        Loader.load(avformat.class);
    }

    private static final long SIZE_OFFSET = 0;
    private static final long POSITION_OFFSET = Long.BYTES;
    private static final long DATA_OFFSET = 2 * Long.BYTES;
    private static final int SEEK_SET = 0;
    private static final int SEEK_CUR = 1;
    private static final int SEEK_END = 2;

    // Static, so that their native thunks stay valid for as long as FFmpeg may call them.
    private static final avformat.Read_packet_Pointer_ByteBuffer_int PACKET_READER = new PacketReader();
    private static final avformat.Seek_Pointer_long_int BUFFER_SEEKER = new BufferSeeker();

    public AvioByteBufferReader createBufferReader(int capacity) {
        return new AvioByteBufferReader(new BytePointer(DATA_OFFSET + capacity), capacity);
    }

    public avformat.Read_packet_Pointer_ByteBuffer_int getPacketReaderCallback() {
        return PACKET_READER;
    }

    public avformat.Seek_Pointer_long_int getSeekBufferCallback() {
        return BUFFER_SEEKER;
    }

    private static ByteBuffer bytes(Pointer pointer, long offset, long length) {
        return new BytePointer(pointer).position(offset).limit(offset + length).asByteBuffer();
    }

    public static class AvioByteBufferReader extends Pointer {
        private final BytePointer memory;
        private final long capacity;

        private AvioByteBufferReader(BytePointer memory, long capacity) {
            super(memory);
            this.memory = memory;
            this.capacity = capacity;
            memory.putLong(SIZE_OFFSET, 0);
            memory.putLong(POSITION_OFFSET, 0);
        }

        /**
         * Appends the remaining bytes of the buffer to the stream, leaving the buffer's position as it is.
         */
        public void write(ByteBuffer buffer) {
            long size = memory.getLong(SIZE_OFFSET);
            int length = buffer.remaining();
            if (size + length > capacity) {
                throw new BufferOverflowException();
            }
            bytes(memory, DATA_OFFSET + size, length).put(buffer.duplicate());
            memory.putLong(SIZE_OFFSET, size + length);
        }
    }

    private static class PacketReader extends avformat.Read_packet_Pointer_ByteBuffer_int {

        @Override
        public int call(Pointer opaque, ByteBuffer buffer, int bufferSize) {
            BytePointer header = new BytePointer(opaque);
            long size = header.getLong(SIZE_OFFSET);
            long position = header.getLong(POSITION_OFFSET);
            int length = (int) Math.min(bufferSize, size - position);
            if (length <= 0) {
                return avutil.AVERROR_EOF;
            }
            // The buffer arrives with a capacity of one byte: view all of it.
            bytes(new Pointer(buffer), 0, length).put(bytes(opaque, DATA_OFFSET + position, length));
            header.putLong(POSITION_OFFSET, position + length);
            return length;
        }
    }

    private static class BufferSeeker extends avformat.Seek_Pointer_long_int {

        @Override
        public long call(Pointer opaque, long offset, int whence) {
            BytePointer header = new BytePointer(opaque);
            long size = header.getLong(SIZE_OFFSET);
            if ((whence & avformat.AVSEEK_SIZE) != 0) {
                return size;
            }
            long position;
            switch (whence & ~avformat.AVSEEK_FORCE) {
                case SEEK_SET:
                    position = offset;
                    break;
                case SEEK_CUR:
                    position = header.getLong(POSITION_OFFSET) + offset;
                    break;
                case SEEK_END:
                    position = size + offset;
                    break;
                default:
                    return -1;
            }
            if (position < 0 || position > size) {
                return -1;
            }
            header.putLong(POSITION_OFFSET, position);
            return position;
        }
    }
}
