/*
 * Holds loaded audio projects in two layers of Guava caches. The outer layer keeps strong
 * references and drops an entry after one minute without access. The inner weak-valued layer keeps
 * a project findable by id for as long as anything else still references it. Loads flow from outer
 * to inner to the supplied loader, so a project that has expired from the outer layer but is still
 * in use is reused rather than reloaded. Inherited LoadingCache calls go to the inner weak cache.
 */
package com.obletor.app.storage.project;

import com.google.common.base.Function;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.ForwardingLoadingCache;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalNotification;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.core.util.SystemTime;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProjectCache extends ForwardingLoadingCache<String, AudioProject> {

    private final LoadingCache<String, AudioProject> projectCache;
    private final LoadingCache<String, AudioProject> weakCache;

    public ProjectCache(Function<String, AudioProject> projectLoader, SystemTime systemTime) {
        // Expiry follows SystemTime's nanosecond clock instead of Guava's default system ticker.
        Ticker ticker = new Ticker() {
            @Override
            public long read() {
                return systemTime.nanoTime();
            }
        };

        weakCache = CacheBuilder.newBuilder()
                .weakValues()
                .removalListener(this::logRemoval)
                .build(CacheLoader.from(projectLoader));
        projectCache =  CacheBuilder.newBuilder()
                .initialCapacity(5)
                .ticker(ticker)
                .expireAfterAccess(1, TimeUnit.MINUTES)
                .build(CacheLoader.from(weakCache::getUnchecked));
    }

    /**
     * Loads the project if needed and refreshes its outer access time. getCachedProject and
     * isCached only consult the weak layer: they never load and never touch expiry.
     */
    public AudioProject getProject(String projectId) {
        return projectCache.getUnchecked(projectId);
    }

    public Optional<AudioProject> getCachedProject(String projectId) {
        return Optional.ofNullable(weakCache.getIfPresent(projectId));
    }

    public boolean isCached(String projectId) {
        return weakCache.getIfPresent(projectId) != null;
    }

    /**
     * Written to both layers. super.put reaches the weak delegate, so later weak-layer lookups see
     * this instance.
     */
    public void putProject(AudioProject audioProject) {
        ProjectInfo projectInfo = audioProject.getProjectInfo();
        String projectId = projectInfo.getProjectId();
        projectCache.put(projectId, audioProject);
        super.put(projectId, audioProject);
    }

    /**
     * Both layers are invalidated so that a project dropped from the outer layer is not served
     * from the weak one.
     */
    public void clear() {
        projectCache.invalidateAll();
        super.invalidateAll();
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        projectCache.cleanUp();
    }

    @Override
    protected LoadingCache<String, AudioProject> delegate() {
        return weakCache;
    }

    /**
     * Only entries removed by garbage collection are logged. Explicit invalidation and outer-layer
     * expiry produce no log line here.
     */
    private void logRemoval(RemovalNotification<Object, Object> removeNotification) {
        if (removeNotification.getCause() == RemovalCause.COLLECTED) {
            log.info("Removing expired/collected projectId={} from project cache", removeNotification.getKey());
        }
    }
}
