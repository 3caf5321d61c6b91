/*
 * Wraps java.nio file operations in instance methods, most of which delegate directly to Files or
 * FileChannel. The service also works out a per-OS default data directory once, when it is
 * constructed. writeSafe runs a synchronous write on a new single-thread executor and blocks on
 * its Future until the write finishes. Any failure in that write reaches the caller as an
 * IOException.
 */
package com.obletor.app.storage.common;

import com.google.inject.Inject;
import com.obletor.app.util.AppSystemProperties;
import com.obletor.core.util.OSDetection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;

public class FileService {
    /**
     * Computed once in the constructor, so later changes to the system properties do not affect
     * it.
     */
    private final String defaultLocation;

    @Inject
    public FileService(AppSystemProperties systemProperties) {
        defaultLocation = calculateDefaultLocation(systemProperties);
    }

    public String getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * An IOException inside safeWrite arrives wrapped first in a RuntimeException and then in an
     * ExecutionException from future.get(). It is then wrapped once more as an IOException that
     * names the path.
     */
    public void writeSafe(Path filePath, byte[] bytes) throws IOException {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        try {
            Future<?> future = executorService.submit(() -> {
                safeWrite(filePath, bytes);
            });

            // block until task is completed
            future.get();
        } catch (Exception e) {
            String message = String.format("Failed to perform safe write on '%s'.", filePath);
            throw new IOException(message, e);
        }

        executorService.shutdown();
    }

    private static void safeWrite(Path filePath, byte[] bytes) {
        try {
            // Missing parent directories are created, so the first save into a new directory
            // succeeds.
            Files.createDirectories(filePath.getParent());
            // DSYNC makes each write return only after its data reaches the storage device, and
            // TRUNCATE_EXISTING drops any older, longer content.
            FileChannel fileChannel = FileChannel.open(
                    filePath,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.DSYNC,
                    StandardOpenOption.TRUNCATE_EXISTING
            );

            fileChannel.tryLock();

            ByteBuffer writeBuffer = ByteBuffer.wrap(bytes);
            fileChannel.write(writeBuffer);

            fileChannel.close();
        } catch (IOException e) {
            // Rethrown unchecked because the lambda submitted in writeSafe is a Runnable and
            // cannot throw IOException.
            throw new RuntimeException(e);
        }
    }

    public byte[] readAllBytes(Path filePath) throws IOException {
        return Files.readAllBytes(filePath);
    }

    public void createDirectories(Path location) throws IOException {
        Files.createDirectories(location);
    }

    public boolean exists(Path filePath) {
        return Files.exists(filePath);
    }

    public FileChannel open(Path filePath, OpenOption... options) throws IOException {
        return FileChannel.open(filePath, options);
    }

    public void copy(Path srcPath, Path dstPath, CopyOption... options) throws IOException {
        Files.copy(srcPath, dstPath, options);
    }

    public void move(Path srcPath, Path dstPath, CopyOption... options) throws IOException {
        Files.move(srcPath, dstPath, options);
    }

    public void replace(InputStream inputStream, Path filePath) throws IOException {
        Files.copy(inputStream, filePath, StandardCopyOption.REPLACE_EXISTING);
    }

    public void close(FileChannel fileChannel) throws IOException {
        fileChannel.close();
    }

    public Stream<Path> list(Path directory) throws IOException {
        return Files.list(directory);
    }

    public boolean isDirectory(Path path, LinkOption... options) {
        return Files.isDirectory(path, options);
    }

    public InputStream openAsInputStream(Path path) throws IOException {
        return new FileInputStream(path.toFile());
    }

    /**
     * On Windows and Mac the result is a fixed application folder under the user's home directory.
     * Other systems use the working directory. A non-null profile name appends profiles/<name>, so
     * a user dir of /opt/app with profile "dev" gives /opt/app/profiles/dev.
     */
    private String calculateDefaultLocation(AppSystemProperties systemProperties) {
        String userHome = systemProperties.getUserHome();
        String location;

        if (OSDetection.runningInWindows()) {
            location = userHome + "\\AppData\\Local\\Harvelo\\app";
        } else if (OSDetection.runningInMac()) {
            location = userHome + "/Applications/Harvelo";
        } else {
            location = systemProperties.getUserDir();
        }

        String profileName = systemProperties.getProfileName();
        // A null profile name leaves the base location unchanged.
        if (profileName != null) {
            location = Paths.get(location, "profiles", profileName).toString();
        }

        return location;
    }
}
