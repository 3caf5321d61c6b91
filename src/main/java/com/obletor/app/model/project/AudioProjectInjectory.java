/*
 * Builds AudioProject instances by pairing a given ProjectInfo with project components obtained
 * from Guice providers. The class is a singleton, so it is built once. Each createAudioProject
 * call asks every provider again, so component lifetimes follow their own bindings instead of
 * being fixed when this class is injected.
 */
package com.obletor.app.model.project;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.model.comment.ProjectComments;
import com.obletor.app.model.members.ProjectMembers;
import com.obletor.app.storage.audio.AudioVault;
import com.obletor.app.storage.audio.TakeStorageVisitor;
import com.obletor.app.storage.midi.MidiVault;

@Singleton
public class AudioProjectInjectory {

    /**
     * Providers rather than direct instances, so no component is resolved until createAudioProject
     * runs.
     */
    private final Provider<ProjectTracks> projectTracksProvider;
    private final Provider<ProjectParts> projectPartsProvider;
    private final Provider<ProjectArrangements> projectArrangementsProvider;
    private final Provider<ProjectComments> projectCommentsProvider;
    private final Provider<ProjectMembers> projectMembersProvider;
    private final Provider<ProjectPreferences> projectPreferencesProvider;
    private final Provider<AudioVault> audioVaultProvider;
    private final Provider<MidiVault> midiVaultProvider;
    private final Provider<TakeStorageVisitor> takeStorageVisitorProvider;

    @Inject
    public AudioProjectInjectory(Provider<ProjectTracks> projectTracksProvider,
                                 Provider<ProjectParts> projectPartsProvider,
                                 Provider<ProjectArrangements> projectArrangementsProvider,
                                 Provider<ProjectComments> projectCommentsProvider,
                                 Provider<ProjectMembers> projectMembersProvider,
                                 Provider<ProjectPreferences> projectPreferencesProvider,
                                 Provider<AudioVault> audioVaultProvider,
                                 Provider<MidiVault> midiVaultProvider,
                                 Provider<TakeStorageVisitor> takeStorageVisitorProvider) {
        this.projectTracksProvider = projectTracksProvider;
        this.projectPartsProvider = projectPartsProvider;
        this.projectArrangementsProvider = projectArrangementsProvider;
        this.projectCommentsProvider = projectCommentsProvider;
        this.projectMembersProvider = projectMembersProvider;
        this.projectPreferencesProvider = projectPreferencesProvider;
        this.audioVaultProvider = audioVaultProvider;
        this.midiVaultProvider = midiVaultProvider;
        this.takeStorageVisitorProvider = takeStorageVisitorProvider;
    }

    /**
     * Resolves all nine components and passes them with projectInfo to AudioProject, in the
     * constructor's order. A provider failure propagates and no project is returned. Two calls
     * with the same ProjectInfo give two AudioProject objects; whether they share components
     * depends on how each component type is scoped.
     */
    public AudioProject createAudioProject(ProjectInfo projectInfo) {
        return new AudioProject(
                projectInfo,
                projectTracksProvider.get(),
                projectPartsProvider.get(),
                projectArrangementsProvider.get(),
                projectCommentsProvider.get(),
                projectMembersProvider.get(),
                projectPreferencesProvider.get(),
                audioVaultProvider.get(),
                midiVaultProvider.get(),
                takeStorageVisitorProvider.get()
        );
    }
}
