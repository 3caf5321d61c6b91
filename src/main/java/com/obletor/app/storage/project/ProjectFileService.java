/*
 * Wraps FileService for project storage. Each IOException is logged and rethrown as a
 * StorageException, which these methods do not declare, so callers handle a single unchecked
 * failure type. Project JSON is read and written as whole byte arrays, with writes going through
 * FileService.writeSafe. A directory counts as a project when it contains a PROJECT_FILE_NAME
 * file.
 */
package com.obletor.app.storage.project;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.storage.StorageException;
import com.obletor.app.storage.common.FileService;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class ProjectFileService {

    public static final String PROJECT_FILE_NAME = "audioProject.az";

    private final FileService fileService;

    @Inject
    public ProjectFileService(FileService fileService) {
        this.fileService = fileService;
    }

    /**
     * Decodes with the platform default charset, the same one getBytes uses in storeProjectJson.
     */
    public String loadProjectJson(Path path) {
        try {
            byte[] allBytes = fileService.readAllBytes(path);
            String json = new String(allBytes);
            return json;
        } catch (IOException e) {
            String message = String.format("Failed to load project from %s", path);
            log.error(message, e);
            throw new StorageException(message, e);
        }
    }

    public void storeProjectJson(Path path, String projectJson) {
        try {
            fileService.writeSafe(path, projectJson.getBytes());
        } catch (IOException e) {
            String message = String.format("Failed to store project to %s", path);
            log.error(message, e);
            throw new StorageException(message, e);
        }
    }

    public void createDirectories(Path path) {
        try {
            fileService.createDirectories(path);
        } catch (IOException e) {
            String message = String.format("Failed to create project directory at %s", path);
            log.error(message, e);
            throw new StorageException(message, e);
        }
    }

    /**
     * Returns only the file names, not full paths, of entries from fileService.list that are
     * project directories, in the order the listing yields them.
     */
    public List<String> listDirectories(Path directory) {
        try {
            List<String> paths = fileService.list(directory)
                    .filter(this::isProjectDirectory)
                    .map(path -> path.getFileName().toString())
                    .collect(Collectors.toList());

            return paths;
        } catch (IOException e) {
            String message = String.format("Failed to list project directories due to: %s", e.getMessage());
            log.error(message, e);
            throw new StorageException(message, e);
        }
    }

    /**
     * The directory check comes first, so plain files are rejected without looking for a project
     * file.
     */
    private boolean isProjectDirectory(Path path) {
        if (fileService.isDirectory(path)) {
            Path projectFile = Paths.get(path.toString(), PROJECT_FILE_NAME);
            return fileService.exists(projectFile);
        }

        return false;
    }

    public boolean exists(Path projectsPath) {
        return fileService.exists(projectsPath);
    }
}
