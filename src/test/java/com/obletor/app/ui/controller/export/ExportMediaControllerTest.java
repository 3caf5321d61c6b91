/*
 * Exports an arrangement through the export window and checks the files written. Setup starts
 * audio services and creates an empty project. It records an audio take that sounds only in the
 * first measure and a MIDI take with a note in the second, then makes an arrangement whose single
 * step plays the first part. The export helper opens the window, sets type, name and folder, fires
 * Export and returns the expected path. Other tests check that an empty file name disables Export
 * and that an MP3 export into a missing folder fails with an exception.
 */
package com.obletor.app.ui.controller.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.audio.buffer.RecordBuffer;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.arrangement.OwnerArrangement;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerMidiTrackPart;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.app.ui.view.loader.StageViewResource;
import com.obletor.core.dto.project.MidiNoteDto;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportMediaControllerTest {

    /**
     * One measure lasts 2 seconds at 120 bpm, times 44100 frames a second.
     */
    private static final int MEASURE_SAMPLES = 88200; // 4 beats at 120 bpm and 44100 Hz

    @TempDir
    Path dataDir;

    private TestProgram program;
    private OwnerArrangement arrangement;

    @BeforeEach
    void openProjectWithARecordedAndAMidiTake() throws Exception {
        program = new TestProgram(dataDir).startProjects();
        // Audio services are started before the project exists, and teardown shuts them down
        // before the project store.
        program.get(AudioServices.class).initialize();
        TestFx.run(() -> {
            program.get(ProjectLoader.class).createEmptyProject();
            AudioProject project = program.get(ProjectControl.class).getCurrentProject();
            OwnerPart part = project.getOwnerParts().getParts().get(0);

            // the recorded take sounds in the first measure only
            RecordBuffer recorded = new RecordBuffer(ByteBuffer.allocate(4 * 2 * MEASURE_SAMPLES));
            // Writes 176400 floats, one per frame over two measures: 0.25 for the first 88200
            // frames, then silence, filling the 705600-byte buffer exactly.
            for (int i = 0; i < 2 * MEASURE_SAMPLES; i++) {
                recorded.putFloat(i < MEASURE_SAMPLES ? 0.25f : 0f);
            }
            project.getOwnerTracks().createAudioTrack("Guitar", List.of("Input 1"), List.of("Output 1", "Output 2"))
                    .captureTake(part.getId(), new RecordBuffer[] { recorded });

            // the MIDI take plays one note in the second measure only
            OwnerMidiTrackPart midiPart = project.getOwnerTracks()
                    .createMidiTrack("Keys", List.of("Output 1", "Output 2")).getTrackPartByPartId(part.getId());
            midiPart.editCurrentTake().addNote(MidiNoteDto.builder()
                    .key(69).velocity(120).measure(1).beat(0).start(0).duration(960 * 2).build());
            midiPart.captureMidiTakeFromEditor();

            arrangement = project.getOwnerArrangements().createOwnerArrangement();
            // The arrangement's only step plays the part that holds both takes, so the exported
            // audio covers those two measures.
            arrangement.addStep().setPartId(part.getId());
        });
    }

    @AfterEach
    void stop() throws Exception {
        TestFx.closeWindows();
        program.get(AudioServices.class).shutdown();
        program.get(ProjectStore.class).shutdown();
        program.close();
    }

    @Test
    void arrangementExportsToWavAndMp3WithTheRecordedAndTheMidiTakeAudible() throws Exception {
        Path wav = export(ExportEncodingType.WAV, "song.wav");
        Path mp3 = export(ExportEncodingType.MP3, "song.mp3");

        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte WAV header plus 2 measures × 88200 frames × 2 channels × 2 bytes gives 44 +
        // 705600 = 705644. This pins both the length and the 16-bit stereo format.
        assertEquals(44 + 2 * MEASURE_SAMPLES * 2 * 2, samples.capacity());
        // Each half must peak above 1000, so the audio take is heard in the first measure and the
        // MIDI note in the second.
        assertTrue(peak(samples, 0, MEASURE_SAMPLES) > 1000, "recorded take");
        assertTrue(peak(samples, MEASURE_SAMPLES, 2 * MEASURE_SAMPLES) > 1000, "MIDI take");
        assertTrue(Files.size(mp3) > 1000);
        byte[] mp3Start = Files.readAllBytes(mp3);
        // A valid MP3 file starts either with an ID3 tag or with a frame sync byte of 0xFF.
        assertTrue(new String(mp3Start, 0, 3).equals("ID3") || (mp3Start[0] & 0xFF) == 0xFF);
    }

    @Test
    void emptyFileNameIsRefused() throws Exception {
        StageViewResource<Parent, ExportMediaController> view = open();
        Parent root = view.getRoot();
        TestFx.run(() -> {
            TestFx.<TextField>node(root, "fileLocation").setText(dataDir.toString());
            TestFx.<TextField>node(root, "fileName").setText("");
        });

        // Refusal shows as the Export button being disabled; nothing is fired.
        assertTrue(TestFx.button(root, "Export").isDisabled());
    }

    @Test
    void mp3ExportIntoAMissingFolderIsNotReportedAsDone() throws Exception {
        Parent root = open().getRoot();
        // The failure must surface from the FX task as a RuntimeException, rather than the export
        // ending as if it had succeeded.
        assertThrows(RuntimeException.class, () -> TestFx.run(() -> {
            TestFx.<ChoiceBox<ExportEncodingType>>node(root, "type").getSelectionModel().select(ExportEncodingType.MP3);
            TestFx.<TextField>node(root, "fileName").setText("song.mp3");
            TestFx.<TextField>node(root, "fileLocation").setText(dataDir.resolve("missing").toString());
            TestFx.button(root, "Export").fire();
        }));
    }

    private Path export(ExportEncodingType type, String fileName) throws Exception {
        StageViewResource<Parent, ExportMediaController> view = open();
        Parent root = view.getRoot();
        TestFx.run(() -> {
            TestFx.<ChoiceBox<ExportEncodingType>>node(root, "type").getSelectionModel().select(type);
            TestFx.<TextField>node(root, "fileName").setText(fileName);
            TestFx.<TextField>node(root, "fileLocation").setText(dataDir.toString());
            TestFx.button(root, "Export").fire();
        });
        // The path is built from the folder and name typed into the window. Whether the file
        // exists is only found out when the caller reads it.
        return new File(dataDir.toFile(), fileName).toPath();
    }

    /**
     * Loads a fresh export window and hands it the arrangement before returning, so every test
     * exports the same one-step arrangement.
     */
    private StageViewResource<Parent, ExportMediaController> open() throws Exception {
        return TestFx.call(() -> {
            StageViewResource<Parent, ExportMediaController> view =
                    program.get(SystemViewLoader.class).loadFxmlStageView("/fxml/export/ExportMedia.fxml");
            view.getController().setArrangement(arrangement);
            return view;
        });
    }

    /**
     * Returns the highest absolute left-channel sample over frames from fromFrame up to but not
     * including toFrame. Each frame takes four bytes after the 44-byte header, and getShort reads
     * the first 16-bit value in the byte order the caller set. For frame 88200 the offset is 44 +
     * 352800 = 352844.
     */
    private static int peak(ByteBuffer wav, int fromFrame, int toFrame) {
        int peak = 0;
        for (int frame = fromFrame; frame < toFrame; frame++) {
            peak = Math.max(peak, Math.abs(wav.getShort(44 + frame * 4)));
        }
        return peak;
    }
}
