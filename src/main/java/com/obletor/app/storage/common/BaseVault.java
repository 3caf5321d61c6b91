/*
 * Stores take data as files in a "media-vault" subdirectory of a chosen location and gives
 * subclasses helpers to open, write, read and close file channels. Each object is written as a
 * 4-byte length prefix followed by its Gson JSON bytes. Reading mirrors this: call readIntLength,
 * then readObject with the returned length, on the same channel position. setLocation must run
 * before any path lookup, because the locator is only built there. Every IO failure is logged and
 * rethrown as StorageException, and writeTakeFile deletes a file whose writer throws.
 */
package com.obletor.app.storage.common;

import com.google.gson.Gson;
import com.obletor.app.model.take.TakeFileLocator;
import com.obletor.app.storage.StorageException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseVault {
    private static final String VAULT_DIR = "media-vault";

    /**
     * Bytes in an int: 32 bits / 8 = 4, which is the size of the length prefix written before each
     * object.
     */
    private static final int INT_SIZE = Integer.SIZE / 8;

    private static final Gson GSON = new Gson();

    private static final Logger LOG = LoggerFactory.getLogger(BaseVault.class);

    /**
     * Passed into the TakeFileLocator built in setLocation, so it has no effect until that call.
     */
    private final String suffix;

    protected final FileService fileService;

    /**
     * Null until setLocation runs; getLocation, getTakeFileLocator users and
     * getVaultPathForTake(String) all depend on it.
     */
    private TakeFileLocator takeFileLocator;

    public BaseVault(FileService fileService, String suffix) {
        this.fileService = fileService;
        this.suffix = suffix;
    }

    public Path getLocation() { return takeFileLocator.getVaultLocation(); }

    public TakeFileLocator getTakeFileLocator() { return takeFileLocator; }

    /**
     * For a location of /data, this creates /data and then the vault directory /data/media-vault,
     * with a locator bound to that vault path and this vault's suffix.
     */
    public void setLocation(Path location) {
        ensureDirectory(location);
        Path vaultLocation = location.resolve(VAULT_DIR);
        takeFileLocator = new TakeFileLocator(vaultLocation, suffix);
        ensureDirectory(vaultLocation);
    }

    protected FileChannel openFileForWriting(Path filePath) {
        try {
            // CREATE with TRUNCATE_EXISTING empties an existing file instead of appending, so a
            // rewrite leaves no trailing bytes from an older, longer payload.
            return fileService.open(
                    filePath,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING
            );
        } catch (IOException e) {
            String message = String.format(
                    "Failed to open take data file '%s'",
                    filePath.toString()
            );
            LOG.error(message, e);
            throw new StorageException(message, e);
        }
    }

    protected FileChannel openFileForReading(Path filePath) {
        try {
            return fileService.open(filePath, StandardOpenOption.READ);
        } catch (IOException e) {
            String message = String.format(
                    "Failed to open take data file '%s'",
                    filePath.toString()
            );
            LOG.error(message, e);
            throw new StorageException(message, e);
        }
    }

    protected Path getVaultPathForTake(String takeId) {
        return takeFileLocator.getTakeLocation(takeId);
    }

    /**
     * This overload uses neither the locator nor the suffix field and builds the path only from
     * its arguments; for example, takeId "t1" with suffix ".dat" gives vaultLocation/t1.dat.
     */
    protected Path getVaultPathForTake(String takeId, String suffix, Path vaultLocation) {
        return vaultLocation.resolve(takeId + suffix);
    }

    protected void writeObject(FileChannel fileChannel, Object object) {
        // The prefix counts encoded bytes, not characters, so it matches exactly what
        // readObjectJson must consume.
        byte[] objectBytes = GSON.toJson(object).getBytes();
        ByteBuffer objectBuffer = ByteBuffer.allocate(INT_SIZE + objectBytes.length);
        objectBuffer.putInt(objectBytes.length);
        objectBuffer.put(objectBytes);
        // flip sets the limit to the 4 + n bytes just put and resets the position to zero, so the
        // write sends both the prefix and the payload.
        objectBuffer.flip();
        writeChannel(fileChannel, objectBuffer);
    }

    protected int readIntLength(FileChannel fileChannel) {
        ByteBuffer metadataLengthBuffer = ByteBuffer.allocate(INT_SIZE);
        readChannel(fileChannel, metadataLengthBuffer);
        // ByteBuffer is big-endian by default, matching the putInt in writeObject.
        metadataLengthBuffer.flip();
        int metadataLength = metadataLengthBuffer.getInt();
        return metadataLength;
    }

    /**
     * Expects the channel to sit just after a prefix read by readIntLength, with objectLength set
     * to that prefix value.
     */
    protected <T> T readObject(
            FileChannel fileChannel,
            int objectLength,
            Class<T> objectClass
    ) {
        String objectJson = readObjectJson(fileChannel, objectLength);
        T object = GSON.fromJson(objectJson, objectClass);
        return object;
    }

    /**
     * Taking a Type lets Gson rebuild generic types such as parameterised lists, which a plain
     * Class cannot describe.
     */
    protected <T> T readObject(
            FileChannel fileChannel,
            int objectLength,
            Type type
    ) {
        String objectJson = readObjectJson(fileChannel, objectLength);
        T object = GSON.fromJson(objectJson, type);
        return object;
    }

    protected void close(FileChannel fileChannel) {
        try {
            fileService.close(fileChannel);
        } catch (IOException e) {
            String message = String.format(
                    "Failed to close take data channel."
            );
            LOG.error(message, e);
            throw new StorageException(message, e);
        }
    }

    /**
     * Opens the file, hands its channel to the writer and closes it. A file that fails to be
     * written whole is deleted, so that a later save writes it again.
     */
    protected void writeTakeFile(Path filePath, Consumer<FileChannel> writer) {
        FileChannel fileChannel = openFileForWriting(filePath);

        try {
            writer.accept(fileChannel);
        } catch (RuntimeException e) {
            // The channel is closed, the partial file is removed, and then the writer's own
            // exception is rethrown to the caller.
            close(fileChannel);
            deleteIncompleteFile(filePath);
            throw e;
        }

        // Reached only when the writer returns normally, and in that case the file is kept.
        close(fileChannel);
    }

    private void deleteIncompleteFile(Path filePath) {
        try {
            Files.deleteIfExists(filePath);
        } catch (IOException e) {
            // A failed delete is only logged, so the writer's exception still reaches the caller.
            LOG.error(String.format("Failed to delete incomplete take file %s.", filePath), e);
        }
    }

    private String readObjectJson(FileChannel fileChannel, int objectLength) {
        ByteBuffer objectDataBuffer = ByteBuffer.allocate(objectLength);
        readChannel(fileChannel, objectDataBuffer);
        objectDataBuffer.flip();
        // array() returns the whole backing array of objectLength bytes, and these are decoded
        // with the platform default charset.
        String objectJson = new String(objectDataBuffer.array());
        return objectJson;
    }

    private void readChannel(FileChannel fileChannel, ByteBuffer metadataLengthBuffer) {
        try {
            fileChannel.read(metadataLengthBuffer);
        } catch (IOException e) {
            String message = "Failed to read take data from channel.";
            LOG.error(message, e);
            throw new StorageException(message, e);
        }
    }

    private void writeChannel(FileChannel fileChannel, ByteBuffer objectBuffer) {
        try {
            fileChannel.write(objectBuffer);
        } catch (IOException e) {
            String message = "Failed to write take data to channel.";
            LOG.error(message, e);
            throw new StorageException(message, e);
        }
    }

    /**
     * createDirectories also succeeds when the directory already exists, so calling setLocation
     * again does not fail here.
     */
    private void ensureDirectory(Path location) {
        try {
            fileService.createDirectories(location);
        } catch (IOException e) {
            LOG.error("Failed to create vault directory at {}", location.toString(), e);
            throw new StorageException("Failed to create vault directory", e);
        }
    }
}
