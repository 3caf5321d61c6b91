/*
 * Persists audio projects as JSON files, one directory per project id under a projects location,
 * and keeps three views in step: the files, a project index of summary info, and an in-memory
 * project cache. The location comes from preferences in initialize, so path-building methods need
 * initialize or setLocation to run first. Loads go through the cache, whose miss handler reads the
 * project file, upgrades older data formats through the format converter, and builds a live
 * project with loader and history-tracking visitors. Saves bump the save version, write the file
 * and takes, then update index, cache and update events, while indexProjectDirectory rebuilds the
 * index from disk.
 */
package com.obletor.app.storage.project;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.history.ProjectHistoryTrackingVisitor;
import com.obletor.app.model.history.ProjectUpdateEvents;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.AudioProjectFactory;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.storage.StorageException;
import com.obletor.app.storage.audio.TakeStorageVisitor;
import com.obletor.core.dto.compat.ProjectFormatConverter;
import com.obletor.core.dto.compat.ProjectFormatConverterFactory;
import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.util.StatsTimer;
import com.obletor.core.util.SystemTime;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for persisting and loading projects.
 */
@Singleton
@Slf4j
public class ProjectStore {

    private static final Logger LOG = LoggerFactory.getLogger(ProjectStore.class);
    private final ProjectLoaderInjectory projectLoaderFactory;
    private final AudioProjectInjectorFactory audioProjectInjectorFactory;
    private final ProjectFileService fileService;
    private final ProjectIndex projectIndex;
    private final ProjectUpdateEvents projectUpdateEvents;
    private final SystemTime systemTime;
    private final PreferencesStore preferencesStore;
    /**
     * Created once in the constructor for the user id current at that moment, then used for every
     * parse.
     */
    private final ProjectFormatConverter projectFormatConverter;

    /**
     * The location projects are stored.
     */
    private Path location;

    private final ProjectCache projectCache;
    private final ProjectSerializer projectSerializer;

    /**
     * Constructs a new instance.
     * @param projectLoaderFactory Factory for project loaders.
     * @param fileService Service to handle all direct interactions with file system.
     */
    @Inject
    public ProjectStore(
        ProjectLoaderInjectory projectLoaderFactory,
        ProjectFileService fileService,
        ProjectIndex projectIndex,
        ProjectUpdateEvents projectUpdateEvents,
        SystemTime systemTime,
        PreferencesStore preferencesStore,
        ProjectFormatConverterFactory projectFormatConverterFactory,
        ProfileControl profileControl,
        ProjectSerializer projectSerializer,
        ProjectCacheInjectory projectCacheInjectory,
        AudioProjectInjectorFactory audioProjectInjectorFactory) {

        this.projectLoaderFactory = projectLoaderFactory;
        this.fileService = fileService;
        this.projectIndex = projectIndex;
        this.projectUpdateEvents = projectUpdateEvents;
        this.systemTime = systemTime;
        this.preferencesStore = preferencesStore;
        this.projectFormatConverter = projectFormatConverterFactory.createProjectFormatConverter(profileControl.getCurrentUserId());
        this.projectSerializer = projectSerializer;
        this.audioProjectInjectorFactory = audioProjectInjectorFactory;

        // The cache is given this store's loader as its miss handler, so getProject on an uncached
        // id reads and builds the project from its directory under location.
        projectCache = projectCacheInjectory.createProjectCache(this::loadProjectCacheEntryFromProjectId);
    }

    public void initialize() {
        // The index is initialized before location is set, and the location is read from
        // preferences as a plain string and turned into a path.
        projectIndex.initialize();
        String location = preferencesStore.getProjectsDirectory();
        Path projectsPath = Paths.get(location);
        setLocation(projectsPath);
    }

    /**
     * Performs work to populate and manage the project index.
     */
    public void indexProjectDirectory() {
        // TODO provide progress entry

        if (fileService.exists(location)) {
            // Each subdirectory name under location is treated as a project id; if location does
            // not exist the whole method does nothing, including the index pruning below.
            List<String> fileProjectIds = fileService.listDirectories(location);

            // Index entries whose id has no matching directory are removed before re-indexing.
            deleteMissingProjectsFromIndex(fileProjectIds);

            StatsTimer load = new StatsTimer();
            StatsTimer convert = new StatsTimer();
            List<ProjectInfoDto> projectInfoDtos = new ArrayList<>();
            for (String projectId : fileProjectIds) {
                try {
                    Path path = Paths.get(location.toString(), projectId, ProjectFileService.PROJECT_FILE_NAME);

                    load.start();
                    String projectJson = fileService.loadProjectJson(path);
                    load.stop();
                    convert.start();
                    // Converting through convertProjectDtoFromJson lets projects saved in an older
                    // data format be indexed too.
                    AudioProjectDto audioProjectDto = convertProjectDtoFromJson(projectJson);
                    ProjectInfoDto projectInfoDto = audioProjectDto.getProjectInfo();
                    convert.stop();

                    projectInfoDtos.add(projectInfoDto);
                    LOG.info("indexed project {}.", audioProjectDto.getProjectInfo().getName());
                }
                catch (Exception e) {
                    // A project that fails to load or convert is logged and left out of the batch,
                    // so one bad directory does not stop the rest from being indexed.
                    String warning = String.format("Unable to load project %s.", projectId);
                    LOG.warn(warning, e);
                }
            }
            StatsTimer index = new StatsTimer();
            index.start();
            // All collected info is saved in a single call after the loop rather than per project.
            projectIndex.save(projectInfoDtos);
            index.stop();
            // totalProjects counts directories found, including any that failed to load.
            LOG.info("Re-indexing results: totalProjects={} loadTime= {}ms convertTime= {}ms indexTime={}ms",
                fileProjectIds.size(),
                load.getMillis(),
                convert.getMillis(),
                index.getMillis());

        }
    }

    /**
     * Parses the JSON with the current converter and checks the stored data format version; only
     * when it differs from the latest is the same JSON parsed again through the legacy path for
     * that version, so an older file is read twice and a current one once.
     */
    private AudioProjectDto convertProjectDtoFromJson(String projectJson) {
        AudioProjectDto audioProjectDto = projectFormatConverter.getProjectDtoFromJson(projectJson);
        int dataFormatVersion = audioProjectDto.getProjectInfo().getDataFormatVersion();
        if (dataFormatVersion == ProjectFormatConverter.PROJECT_FORMAT_LATEST_VERSION) {
            return audioProjectDto;
        }
        else {
            return projectFormatConverter.getProjectDtoFromLegacyJson(projectJson, dataFormatVersion);
        }
    }

    public void setLocation(Path location) throws StorageException {
        this.location = location;
    }

    public Path getLocation() {
        return location;
    }

    /**
     * Synchronized on this store, like the load and list methods, so a save does not interleave
     * with them.
     */
    public synchronized void storeProject(AudioProject audioProject) {
        ProjectInfo projectInfo = audioProject.getProjectInfo();
        String projectId = projectInfo.getProjectId();
        log.info("Saving project {}...", projectId);

        // Getting the file path also creates the project directory if needed.
        Path projectFilePath = getProjectPath(audioProject);

        long timestamp = systemTime.currentTimeMillis();
        // Save version and timestamp are updated on the live ProjectInfo before writing, e.g. a
        // project at save version 4 is written as 5, and the same timestamp and version then go to
        // the index and the saved event.
        int version = projectInfo.getSaveVersion() + 1;
        projectInfo.setSaveTimestamp(timestamp);
        projectInfo.setSaveVersion(version);

        storeProject(audioProject, projectFilePath);
        projectIndex.save(projectInfo);
        // The stored instance is put in the cache so later loads by id can be served from it.
        projectCache.putProject(audioProject);
        projectUpdateEvents.projectSaved(projectId, timestamp, version);
        log.info("Saved project {}", projectId);
    }

    public synchronized void storeProjectFromCache(String projectId) {
        Optional<AudioProject> audioProject = projectCache.getCachedProject(projectId);
        // Does nothing when the project is not currently cached; nothing is loaded from disk to
        // save.
        audioProject.ifPresent(this::storeProject);
    }

    public synchronized AudioProject loadProjectById(String projectId) {
        // A cache miss loads the project from disk through the cache's loader.
        AudioProject audioProject = projectCache.getProject(projectId);
        return audioProject;
    }

    public synchronized AudioProject openProjectById(String projectId) {
        AudioProject audioProject = loadProjectById(projectId);
        ProjectInfo projectInfo = audioProject.getProjectInfo();
        // Only the index entry gets the open time; the project file is not rewritten.
        projectInfo.setOpenTimestamp(systemTime.currentTimeMillis());
        projectIndex.save(projectInfo);
        return audioProject;
    }

    public synchronized Optional<AudioProject> getCachedProject(String projectId) {
        return projectCache.getCachedProject(projectId);
    }

    public synchronized List<ProjectInfo> listProjects() {
        return projectIndex.findProjects();
    }

    public synchronized void clearCache() {
       projectCache.clear();
    }

    public synchronized List<ProjectInfo> listProjectsByLastOpened() {
        return projectIndex.findProjectsByMostRecentlyOpened();
    }

    Path createProjectDirPath(String projectId) {
        // Only resolves the directory path under location; nothing is created on disk.
        Path projectDirPath = getProjectDir(projectId);
        return projectDirPath;
    }

    AudioProject loadProjectFromPath(Path filePath) {
        // filePath is the project directory; the project file name is appended here, and the
        // directory itself becomes the loaded project's location.
        String json = fileService.loadProjectJson(filePath.resolve(ProjectFileService.PROJECT_FILE_NAME));
        AudioProjectDto dto = convertProjectDtoFromJson(json);
        AudioProject audioProject = getProjectFromDto(dto, filePath);
        return audioProject;
    }

    public void maintainCache() {
        // Cache clean-up runs first so projects it evicts are then seen as missing and their
        // update-time entries cleared.
        projectCache.cleanUp();
        projectUpdateEvents.getLastUpdateTimes().forEach((projectId, updateTime) -> {
            if (projectCache.getCachedProject(projectId).isEmpty()) {
                projectUpdateEvents.clearProject(projectId);
            }
        });
    }

    public void shutdown() {
        projectIndex.shutdown();
    }

    public Path getProjectPath(AudioProject audioProject) {
        Path projectDirPath = getProjectDir(audioProject);
        // Creates the project directory as a side effect before returning the file path inside it.
        fileService.createDirectories(projectDirPath);
        Path projectFilePath = projectDirPath.resolve(ProjectFileService.PROJECT_FILE_NAME);
        return projectFilePath;
    }

    public boolean isCached(String projectId) {
        return projectCache.isCached(projectId);
    }

    public void indexProject(ProjectInfoDto projectInfoDto) {
        projectIndex.save(projectInfoDto);
    }

    void storeProject(AudioProject audioProject, String projectId) {
        // Resolves the id to its directory under location and hands that path to the path
        // overload.
        Path filePath = getProjectDir(projectId);
        storeProject(audioProject, filePath);
    }

    void storeProject(AudioProject audioProject, Path filePath) {

        // Only serialization is timed; nanoseconds are divided by 1,000,000 for milliseconds, e.g.
        // 2,345,000 ns logs as 2.345ms.
        long start = System.nanoTime();
        String projectJson = projectSerializer.serializeProjectToJson(audioProject);
        double elapsed = (System.nanoTime() - start) / 1_000_000.0;
        fileService.storeProjectJson(filePath, projectJson);

        log.info(String.format("Serialized project for storage in %.3fms", elapsed));

        // After the JSON is written, the take storage visitor is run over the project's tracks to
        // store their takes.
        TakeStorageVisitor takeStorageVisitor = audioProject.getTakeStorageVisitor();
        audioProject.getProjectTracks().accept(takeStorageVisitor);

    }

    private void deleteMissingProjectsFromIndex(List<String> fileProjectIds) {
        // Uses List.contains for each indexed project, so the cost grows with index size times
        // directory count.
        projectIndex.findProjects().stream()
            .filter(p -> !fileProjectIds.contains(p.getId()))
            .forEach(p -> projectIndex.delete(p.getId()));
    }

    /**
     * Miss handler given to the project cache; resolves the project directory and loads the
     * project from there.
     */
    private AudioProject loadProjectCacheEntryFromProjectId(String projectId) {
        log.info("Loading new cache entry for project {}...", projectId);
        Path projectFilePath = createProjectDirPath(projectId);
        AudioProject audioProject = loadProjectFromPath(projectFilePath);
        log.info("Created new cache entry for project {}", projectId);
        return audioProject;
    }

    private AudioProject getProjectFromDto(AudioProjectDto dto, Path projectPath) {

        // An injector is requested from the factory for each load, and both the project factory
        // and the history visitor come from it.
        Injector audioProjectInjector = audioProjectInjectorFactory.createAudioProjectInjector();
        AudioProjectFactory audioProjectFactory = audioProjectInjector.getInstance(AudioProjectFactory.class);

        AudioProject audioProject = audioProjectFactory.createAudioProject(dto.getProjectInfo());
        // The project's location is its directory, not the project file.
        audioProject.setLocation(projectPath);

        // The loader visitor fills the project from the DTO; history tracking is attached only
        // after that, so the loading steps come before tracking starts.
        ProjectLoaderVisitor projectLoaderVisitor = projectLoaderFactory.createProjectLoaderVisitor(dto);
        audioProject.accept(projectLoaderVisitor);

        // enable project history tracking
        ProjectHistoryTrackingVisitor projectHistoryTrackingVisitor = audioProjectInjector.getInstance(
            ProjectHistoryTrackingVisitor.class);
        audioProject.accept(projectHistoryTrackingVisitor);

        return audioProject;
    }

    private Path getProjectDir(AudioProject audioProject) {
        return getProjectDir(audioProject.getProjectInfo().getProjectId());
    }

    private Path getProjectDir(String projectId) {
        // Requires location to be set; with a null location this throws NullPointerException.
        return location.resolve(projectId);
    }
}
