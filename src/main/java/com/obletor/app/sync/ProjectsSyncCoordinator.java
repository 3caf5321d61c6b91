/*
 * Hands out sync coordinators, one per project and member pair and one per project, and keeps each
 * in a concurrent map. Later requests for the same key get the instance the injectory built first.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class ProjectsSyncCoordinator {

    private final Map<String, SyncCoordinator> projectMemberSyncCoordinators = new ConcurrentHashMap<>();
    private final Map<String, SyncCoordinator> projectServerSyncCoordinators = new ConcurrentHashMap<>();
    private final SyncCoordinatorInjectory syncCoordinatorInjectory;

    @Inject
    public ProjectsSyncCoordinator(SyncCoordinatorInjectory syncCoordinatorInjectory) {
        this.syncCoordinatorInjectory = syncCoordinatorInjectory;
    }

    public SyncCoordinator getProjectMemberSyncCoordinator(String projectId, String userId) {
        // Project and user ids are joined with a colon, so project "p1" and user "u7" share the
        // coordinator stored under "p1:u7".
        String key = projectId + ":" + userId;
        String name = "Obletor Member Sync Coordinator";

        // computeIfAbsent on the concurrent map runs the factory at most once per key, even when
        // threads race.
        return projectMemberSyncCoordinators.computeIfAbsent(key, k -> syncCoordinatorInjectory.createSyncCoordinator(key, name));
    }

    public SyncCoordinator getProjectServerSyncCoordinator(String projectId) {
        String name = "Obletor Server Sync Coordinator";

        return projectServerSyncCoordinators.computeIfAbsent(projectId, k -> syncCoordinatorInjectory.createSyncCoordinator(projectId, name));
    }
}
