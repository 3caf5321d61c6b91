package com.obletor.app.storage.common;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obletor.app.storage.StorageException;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for services that store and load individual content
 * (e.g: projects, preferences, musicians...) as json files.
 */
public abstract class StorageService {
    /**
     * Not final because setDataDirectory replaces it. filePath must always be recomputed with it.
     */
    protected String dataDirectory;

    protected final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    protected final String dataFile;

    private final FileService fileService;

    private Path filePath;

    private static final Logger LOG = LoggerFactory.getLogger(StorageService.class);

    /**
     * Creates a StorageService to store data
     * in a particular data file.
     *
     * @param dataFile - The name of the file for this content.
     */
    public StorageService(
            String dataFile,
            FileService fileService
    ) {
        this.dataFile = dataFile;
        this.fileService = fileService;
        this.dataDirectory = fileService.getDefaultLocation();
        // filePath is derived from dataDirectory and dataFile, e.g. "/data" and "prefs.json" give
        // /data/prefs.json.
        this.filePath = Paths.get(dataDirectory, dataFile);
    }

    /**
     * Returns data location used by the StorageService.
     *
     * @return The common root location for all app assets.
     */
    @VisibleForTesting
    public String getDataDirectory() {
        return dataDirectory;
    }

    /**
     * Sets custom data location.
     *
     * This is useful for testing and so that
     * main application data is not being overwritten.
     */
    @VisibleForTesting
    public void setDataDirectory(String location) {
        dataDirectory = location;
        // Without this, saves and loads would keep using the old directory.
        filePath = Paths.get(dataDirectory, dataFile);
    }

    /**
     * Checks whether the file managed by the StorageService
     * exists in the file system.
     *
     * @return Whether the file exists.
     */
    public synchronized boolean exists() {
        return fileService.exists(filePath);
    }

    /**
     * Persists the content managed by the StorageService
     * as a json file in the operating system.
     *
     * @param json - The json content to be saved.
     */
    public synchronized void saveJson(String json) {
        try {
            // Runs on every save, so a removed or newly set directory is created before writing.
            fileService.createDirectories(Paths.get(dataDirectory));
        } catch (IOException e) {
            String msg = "Failed to create application directory: " + dataDirectory;
            LOG.error(msg);
            throw new StorageException(msg, e);
        }

        try {
            fileService.writeSafe(filePath, json.getBytes());
        } catch (IOException e) {
            String message = String.format(
                    "Failed to save file %s.",
                    filePath.toString()
            );

            LOG.error(message, e);
            throw new StorageException(message, e);
        }
    }

    /**
     * Loads previously persisted json content from
     * a json file.
     */
    protected synchronized String loadJson() {
        try {
            // A missing file throws StorageException; callers can check exists() first.
            String json = new String(fileService.readAllBytes(filePath));
            return json;
        } catch (IOException e) {
            String message = String.format(
                    "Failed to load file %s.",
                    filePath.toString()
            );
            LOG.error(message, e);
            throw new StorageException(message, e);
        }
    }
}
