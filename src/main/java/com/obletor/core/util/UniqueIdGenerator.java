package com.obletor.core.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Unique identifier generator and converter functions.
 */
public interface UniqueIdGenerator {

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static String toUuidString(long msb, long lsb) {
        return new UUID(msb, lsb).toString();
    }

    /**
     * Transform a UUID string into its 16-byte binary form.
     * @param uuid the UUID to transform.
     * @return a buffer holding the most and least significant bits of the UUID, rewound to the start.
     */
    public static ByteBuffer toUuidByteBuffer(String uuid) {
        ByteBuffer header = ByteBuffer.allocate(16);
        UUID sessionUuid = UUID.fromString(uuid);
        // ByteBuffer is big-endian by default, so the most significant bits fill bytes 0 to 7.
        header.putLong(sessionUuid.getMostSignificantBits());
        header.putLong(sessionUuid.getLeastSignificantBits());
        // Sets the position back to 0 so the reader sees all 16 bytes.
        header.rewind();
        return header;
    }

    /**
     * Transform several UUID strings into their concatenated 16-byte binary forms.
     * @param uuids the UUIDs to transform.
     * @return a buffer holding all UUIDs in order, rewound to the start.
     */
    public static ByteBuffer toUuidsByteBuffer(String... uuids) {
        // For example, 3 UUIDs need 48 bytes. An empty array gives an empty buffer. A malformed
        // string throws IllegalArgumentException.
        int capacity = uuids.length * 16;
        ByteBuffer header = ByteBuffer.allocate(capacity);
        for (String uuid: uuids) {
            UUID sessionUuid = UUID.fromString(uuid);
            header.putLong(sessionUuid.getMostSignificantBits());
            header.putLong(sessionUuid.getLeastSignificantBits());
        }
        header.rewind();
        return header;
    }
}
