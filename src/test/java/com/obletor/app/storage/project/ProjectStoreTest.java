/*
 * Saves and reloads projects through the project storage services of a program started offline.
 * Each test builds or writes a project, clears the store's cache or changes files on disk, and
 * loads the project again by id. One test round-trips parts, a recorded take's samples and an
 * arrangement step. Another checks that a deleted take file does not stop the project from
 * opening. A third hand-writes a data-format-1 project and its take files, and checks that they
 * load as the current format.
 */
package com.obletor.app.storage.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.arrangement.OwnerArrangementStep;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.preferences.PreferencesStore;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectStoreTest {

    @TempDir
    Path dataDir;

    private TestProgram program;
    private ProjectLoader projectLoader;

    @BeforeEach
    void startStorageOffline() {
        // Each test gets a fresh program on its own temporary dataDir, with storage started but no
        // networking.
        program = new TestProgram(dataDir).startProjects();
        projectLoader = program.get(ProjectLoader.class);
    }

    @AfterEach
    void restoreDataDir() {
        // The store is shut down before the program closes.
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void savedProjectLoadsWithItsPartsTracksTakesAndArrangement() {
        projectLoader.createEmptyProject();
        AudioProject project = currentProject();
        OwnerPart part = project.getOwnerParts().getParts().get(0);
        OwnerAudioTrack track = recordGuitarTake(project, part);
        OwnerArrangement arrangement = project.getOwnerArrangements().createOwnerArrangement();
        OwnerArrangementStep step = arrangement.addStep();
        step.setPartId(part.getId());
        step.setReps(3);

        // After storing, the cache is cleared, so loadProject must rebuild the project from the
        // files just written.
        projectLoader.storeCurrentProject();
        program.get(ProjectStore.class).clearCache();
        projectLoader.loadProject(project.getProjectId());

        AudioProject loaded = currentProject();
        assertEquals(part.getName(), loaded.getOwnerParts().getPart(part.getId()).getName());
        OwnerAudioTrack loadedTrack = loaded.getOwnerTracks().getAudioTrack(track.getId());
        assertEquals("Guitar", loadedTrack.getName());
        OwnerAudioTake loadedTake = loadedTrack.getTrackPartByPartId(part.getId()).getCurrentTake();
        assertEquals(track.getTrackPartByPartId(part.getId()).getCurrentTake().getId(), loadedTake.getId());
        // Every recorded sample was 0.5, so any index in channel 0 of the reloaded take must read
        // 0.5, here 999.
        assertEquals(0.5f, loadedTake.getAudioBuffer(0).getFloat(999));
        OwnerArrangementStep loadedStep = loaded.getOwnerArrangements().getArrangement(arrangement.getId()).getStep(0);
        assertEquals(part.getId(), loadedStep.getPartId());
        assertEquals(3, loadedStep.getReps());
    }

    @Test
    void projectWhoseTakeFileIsMissingStillOpens() throws Exception {
        projectLoader.createEmptyProject();
        AudioProject project = currentProject();
        OwnerPart part = project.getOwnerParts().getParts().get(0);
        OwnerAudioTrack track = recordGuitarTake(project, part);
        projectLoader.storeCurrentProject();
        program.get(ProjectStore.class).clearCache();
        String takeId = track.getTrackPartByPartId(part.getId()).getCurrentTake().getId();
        // Only the take's audio file is deleted. The project file still lists the take.
        Files.delete(project.getAudioVaultFileLocator().getTakeLocation(takeId));

        projectLoader.loadProject(project.getProjectId());

        OwnerAudioTrack loadedTrack = currentProject().getOwnerTracks().getAudioTrack(track.getId());
        // The missing take is dropped from the track part rather than failing the load.
        assertTrue(loadedTrack.getTrackPartByPartId(part.getId()).getTakes().isEmpty());
    }

    @Test
    void versionOneSharedProjectIsListedAndOpensAsCurrentProject() throws Exception {
        Path projects = Path.of(program.get(PreferencesStore.class).getProjectsDirectory());
        Files.createDirectories(projects.resolve("p1"));
        // This project file uses the old layout: recordTracks and remoteTracks for owner and
        // remote tracks, ownerMixdowns with steps for arrangements, and dataFormatVersion 1.
        Files.writeString(projects.resolve("p1/audioProject.az"), """
            {"projectInfo": {"id": "p1", "name": "Old Song", "ownerId": "user-1", "projectId": "p1", "dataFormatVersion": 1},
             "projectPreferences": {"partId": "part1", "clickToneEnabled": true, "timing": {"tempo": 120, "beats": 4, "measures": 1}},
             "members": [{"id": "friend", "ownerId": "user-1", "projectId": "p1", "username": "friend", "status": "ACCEPTED"}],
             "parts": [{"id": "part1", "name": "Chorus", "ownerId": "user-1", "projectId": "p1",
                        "timing": {"tempo": 120, "beats": 4, "measures": 1}}],
             "recordTracks": [{"id": "track1", "name": "Bass", "ownerId": "user-1", "projectId": "p1",
                               "inputs": [], "outputs": [], "level": 80}],
             "remoteTracks": [{"id": "track2", "name": "Drums", "ownerId": "friend", "projectId": "p1", "outputs": []}],
             "recordTrackParts": [{"id": "tp1", "ownerId": "user-1", "projectId": "p1", "trackId": "track1",
                                   "partId": "part1", "takes": ["take1"], "takeIndex": 0}],
             "remoteTrackParts": [{"id": "tp2", "ownerId": "friend", "projectId": "p1", "trackId": "track2",
                                   "partId": "part1", "takes": ["take2"], "takeIndex": 0}],
             "takes": [{"id": "take1", "ownerId": "user-1", "projectId": "p1", "trackId": "track1",
                        "trackPartId": "tp1", "numberOfChannels": 1},
                       {"id": "take2", "ownerId": "friend", "projectId": "p1", "trackId": "track2",
                        "trackPartId": "tp2", "numberOfChannels": 1, "shared": true}],
             "ownerMixdowns": [{"id": "mix1", "name": "Full", "ownerId": "user-1", "projectId": "p1", "stepIdList": ["s1"],
                                "steps": [{"id": "s1", "ownerId": "user-1", "projectId": "p1", "partId": "part1", "reps": 2}]}],
             "remoteMixdowns": []}
            """);
        // takes of that time lay in the shared audio vault, as 32-bit integer samples
        Files.createDirectories(projects.resolve("audio-vault"));
        for (String takeId : List.of("take1", "take2")) {
            // Each take file is a 4-byte metadata length, then the metadata JSON, then the
            // samples. audioLength 2 with one channel means two 32-bit ints, 8 bytes, hence 4 +
            // metadata.length + 8.
            byte[] metadata = ("{\"dataFormatVersion\": 1, \"takeId\": \"" + takeId
                + "\", \"audioLength\": 2, \"numberOfChannels\": 1}").getBytes();
            // Integer.MAX_VALUE / 2 is 1073741823. Scaled by 2^31 this is about 0.4999999995,
            // which is why the loaded float is checked as 0.5 within 1e-6.
            ByteBuffer takeFile = ByteBuffer.allocate(4 + metadata.length + 8).putInt(metadata.length).put(metadata)
                .putInt(Integer.MAX_VALUE / 2).putInt(Integer.MAX_VALUE / 2);
            Files.write(projects.resolve("audio-vault/" + takeId + ".aza"), takeFile.array());
        }

        ProjectStore projectStore = program.get(ProjectStore.class);
        // The hand-written project exists only on disk, so the directory must be indexed before it
        // is listed or loaded.
        projectStore.indexProjectDirectory();
        assertEquals("Old Song", projectStore.listProjects().get(0).getName());
        projectLoader.loadProject("p1");

        AudioProject loaded = currentProject();
        // Loading upgrades the project, so it reports data format 8 rather than the 1 it was
        // written with.
        assertEquals(8, loaded.getProjectInfo().getDataFormatVersion());
        assertEquals("Chorus", loaded.getOwnerParts().getPart("part1").getName());
        OwnerAudioTrack track = loaded.getOwnerTracks().getAudioTrack("track1");
        assertEquals("Bass", track.getName());
        assertEquals(80, track.getLevel());
        OwnerAudioTake take = track.getTrackPartByPartId("part1").getCurrentTake();
        assertEquals("take1", take.getId());
        assertEquals(0.5f, take.getAudioBuffer(0).getFloat(1), 1e-6);
        // The friend's track loads as a remote track under the friend's owner id, with the shared
        // take2 as its current take.
        RemoteAudioTrack remoteTrack = loaded.getRemoteTracks("friend").getAudioTrack("track2");
        assertEquals("Drums", remoteTrack.getName());
        assertEquals("take2", remoteTrack.getTrackPartByPartId("part1").getCurrentTake().getId());
        // ownerMixdowns mix1 becomes an owner arrangement whose first step keeps reps 2.
        assertEquals(2, loaded.getOwnerArrangements().getArrangement("mix1").getStep(0).getReps());
    }

    private OwnerAudioTrack recordGuitarTake(AudioProject project, OwnerPart part) {
        // Records one take into the given part: a 4000-byte RecordBuffer holds 1000 four-byte
        // floats, all 0.5. A one-element array passes a single channel to captureTake.
        OwnerAudioTrack track = project.getOwnerTracks().createAudioTrack("Guitar", List.of(), List.of());
        RecordBuffer recorded = new RecordBuffer(ByteBuffer.allocate(4 * 1000));
        for (int i = 0; i < 1000; i++) {
            recorded.putFloat(0.5f);
        }
        track.captureTake(part.getId(), new RecordBuffer[] { recorded });
        return track;
    }

    private AudioProject currentProject() {
        return program.get(ProjectControl.class).getCurrentProject();
    }
}
