/*
 * Drives the transport through RunState and checks what the audio side reports: play positions,
 * inner and outer loops, recorded takes, the click and the master volume. Before each test the
 * audio services run, an empty project exists and a short part is queued as the next part in
 * PartModeSequencer. After each test the run is stopped, the audio services are shut down and the
 * program closes. Positions come from positionsUntilLooped, which polls AudioLocation. Loudness
 * comes from peakOutputOverMillis, which attaches a listening AudioProcessor to the driver for a
 * fixed time. Waits on program state go through TestFx.await.
 */
package com.obletor.app.audio.sequencer;

import static com.obletor.app.main.TestFx.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.app.audio.master.MasterOutput;
import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.main.TestFx;
import com.obletor.app.main.TestProgram;
import com.obletor.app.model.account.UserProfile;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.controller.project.ProjectToolbarController;
import com.obletor.app.storage.project.ProjectLoader;
import com.obletor.app.storage.project.ProjectStore;
import com.obletor.core.dto.project.TimingDto;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Playing, recording, looping and the click, run by the program's audio driver on the stand-in device.
 */
class TransportTest {

    @TempDir
    Path dataDir;

    private TestProgram program;
    private RunState runState;
    private AudioProject project;
    private OwnerPart part;

    @BeforeAll
    static void startToolkit() {
        // The JavaFX toolkit is started once for the class; TestFx.start does nothing if another
        // class already started it.
        TestFx.start();
    }

    @BeforeEach
    void createProjectWithAShortPart() {
        program = new TestProgram(dataDir);
        program.get(ProfileStore.class).saveUserProfile(new UserProfile());
        program.get(PreferencesStore.class).load();
        program.get(ProjectStore.class).initialize();
        program.get(AudioServices.class).initialize();
        program.get(ProjectLoader.class).createEmptyProject();
        runState = program.get(RunState.class);
        project = program.get(CurrentProject.class).getCurrentProject();
        // 240 bpm, 2 beats, 1 measure and a 1 measure lead-in: a body of 0.5 s after 0.5 s of lead-in
        part = project.getOwnerParts().createPart("Short", TimingDto.build(240, 2, 1, 1, 0));
        // Queuing the part as next is what makes play and record below start in it.
        program.get(PartModeSequencer.class).setNextPart(part);
    }

    @AfterEach
    void stopAudio() {
        runState.stop();
        program.get(AudioServices.class).shutdown();
        program.close();
    }

    @Test
    void playingMovesThroughThePartAndLoopsItsBody() throws Exception {
        program.get(PartModeSequencer.class).setPlayLoopMode(LoopMode.INNER_LOOP);
        runState.play();

        // The inner loop comes back to the start of the body, past the lead-in.
        int bodyStart = part.getBodyStartPosition();
        // Waiting for two wraps means the first wrap is complete before positions[2] is read.
        int[] positions = positionsUntilLooped(2);
        // Polling every 5 ms can miss the last frames before the body end, so the highest position
        // seen only has to reach within 2048 of it.
        assertTrue(positions[0] < bodyStart && positions[1] >= part.getBodyEndPosition() - 2048,
                "played from " + positions[0] + " to " + positions[1]);
        assertTrue(positions[2] >= bodyStart - 2048, "looped back to " + positions[2]);
    }

    @Test
    void outerLoopModePlaysTheLeadInAgainAndTheNextPartFollows() throws Exception {
        // This second part uses the three-argument timing, with no lead-in argument as the first
        // part has.
        OwnerPart nextPart = project.getOwnerParts().createPart("Next", TimingDto.build(240, 2, 1));
        PartModeSequencer partModeSequencer = program.get(PartModeSequencer.class);
        partModeSequencer.setPlayLoopMode(LoopMode.OUTER_LOOP);
        runState.play();

        int[] positions = positionsUntilLooped(2);
        // In outer-loop mode the wrap lands back in the lead-in, more than 2048 before the body
        // start, unlike the inner loop above.
        assertTrue(positions[2] < part.getBodyStartPosition() - 2048, "looped back to " + positions[2]);

        // Switching the next part while playing must move playback into it without stopping the
        // run.
        partModeSequencer.setNextPart(nextPart);
        await(() -> currentPartId().equals(Optional.of(nextPart.getId())), "the next part");
        assertTrue(runState.isPlaying());
    }

    @Test
    void recordingOnTheArmedTrackMakesATakeOfThePartsLength() {
        ProjectToolbarController toolbar = program.get(ProjectToolbarController.class);
        toolbar.addMonoTrack();
        toolbar.addMidiTrack();
        OwnerAudioTrack track = project.getOwnerTracks().getAudioTracks().get(0);
        OwnerMidiTrack midiTrack = project.getOwnerTracks().getMidiTracks().get(0);
        // The newly added audio track comes armed, so recording writes into it without arming it
        // here.
        assertTrue(track.isArmed());

        runState.record();

        // Recording is stopped only after the take exists; its length is checked afterwards.
        await(() -> !track.getTrackPartByPartId(part.getId()).getTakes().isEmpty(), "a take");
        runState.stop();
        // The expected take length is the part's tail end position plus the configured crossfade
        // length.
        int partLength = part.getTailEndPosition() + program.get(AudioConfiguration.class).getCrossfadeLength();
        assertEquals(partLength, track.getTrackPartByPartId(part.getId()).getTakes().get(0).getLength());
        // A MIDI track is not recorded from an input: its takes come from the MIDI editor.
        assertTrue(midiTrack.getTrackPartByPartId(part.getId()).getTakes().isEmpty());
    }

    @Test
    void autoRecordKeepsNoTakeOfSilentInput() throws Exception {
        program.get(ProjectToolbarController.class).addMonoTrack();
        OwnerAudioTrack track = project.getOwnerTracks().getAudioTracks().get(0);
        // With audio detection on and no input signal, three full wraps of recording must leave no
        // take on the track.
        program.get(AudioDetectionControl.class).enabled().set(true);

        runState.record();
        positionsUntilLooped(3);
        runState.stop();

        assertTrue(track.getTrackPartByPartId(part.getId()).getTakes().isEmpty());
    }

    @Test
    void clickSoundsOnlyWhileTurnedOn() throws Exception {
        ClickTonePlayer clickTonePlayer = program.get(ClickTonePlayer.class);
        clickTonePlayer.clickEnabled().set(false);
        runState.play();
        // With the click off, the empty project must produce exactly zero at the output for 1.2 s.
        assertEquals(0f, peakOutputOverMillis(1200));

        clickTonePlayer.clickEnabled().set(true);
        // The same playback with the click turned on must peak above 0.01.
        assertTrue(peakOutputOverMillis(1200) > 0.01f);
    }

    @Test
    void masterVolumeScalesTheOutput() throws Exception {
        program.get(ClickTonePlayer.class).clickEnabled().set(true);
        MasterOutput masterOutput = program.get(MasterOutput.class);
        masterOutput.setVolume(100);
        runState.play();
        float full = peakOutputOverMillis(1200);

        masterOutput.setVolume(50);
        float lowered = peakOutputOverMillis(1200);

        // Setting the volume from 100 to 50 must cut the peak by more than a factor of ten while
        // still leaving some output.
        assertTrue(full > 0.01f && lowered > 0f && lowered < full / 10, full + " then " + lowered);
    }

    @Test
    void countOffPreferencesAreSavedAndRecordingStartsWithTheCountOff() {
        PartModeSequencer partModeSequencer = program.get(PartModeSequencer.class);
        partModeSequencer.setCountOffMode(CountOffMode.ON_START);
        partModeSequencer.setCountOffMeasures(2);
        // The count-off mode, the measures and the click level are set before recording starts.
        program.get(ClickTonePlayer.class).setLevel(60);

        runState.record();
        // Recording with count-off ON_START must first report a current part that is in count-off.
        await(() -> program.get(AudioLocation.class).getPlayLocations().getCurrentPart()
                .map(PartLocation::isCountOff).orElse(false), "the count-off");
        assertEquals(2, partModeSequencer.getCountOffMeasures());
        assertEquals(60, program.get(ClickTonePlayer.class).level().get());

        // A second program over the same data folder loads the preferences from disk, so the
        // count-off mode must already have been written there by the setter.
        PreferencesStore saved = new TestProgram(dataDir).get(PreferencesStore.class);
        saved.load();
        assertEquals(CountOffMode.ON_START, saved.getCountOffMode());
    }

    private Optional<String> currentPartId() {
        // Empty while no part is current.
        return program.get(AudioLocation.class).getPlayLocations().getCurrentPart().map(PartLocation::getPartId);
    }

    /**
     * Samples the play position until it went back the given number of times; returns the first position,
     * the highest position before the first loop and the first position after it.
     */
    private int[] positionsUntilLooped(int loops) throws InterruptedException {
        // Holds the first position, the highest position before the first wrap, and the first
        // position after it; -1 marks a slot not yet filled. For example, readings 100, 300, 500,
        // 80 give {100, 500, 80} and one wrap.
        int[] positions = {-1, -1, -1};
        int last = -1;
        // Up to 1500 samples 5 ms apart, about 7.5 s of polling, stopping early once the wanted
        // number of wraps is seen.
        for (int wait = 0; wait < 1500 && loops > 0; wait++) {
            Optional<PartLocation> current = program.get(AudioLocation.class).getPlayLocations().getCurrentPart();
            // Count-off readings are skipped, so they neither start sampling nor count as a wrap.
            if (current.isPresent() && !current.get().isCountOff()) {
                int position = current.get().getPosition();
                if (positions[0] < 0) {
                    positions[0] = position;
                } else if (position < last) {
                    loops--;
                    if (positions[2] < 0) {
                        positions[2] = position;
                    }
                } else if (positions[2] < 0) {
                    positions[1] = position;
                }
                last = position;
            }
            Thread.sleep(5);
        }
        // Fails the test if fewer wraps were seen than asked for.
        assertEquals(0, loops, "the part did not loop");
        return positions;
    }

    private float peakOutputOverMillis(int millis) throws InterruptedException {
        // A one-element array, so the anonymous processor can update the peak it shares with this
        // method.
        float[] peak = {0f};
        AudioProcessor listener = new AudioProcessor() {
            @Override
            public void processBuffers(float[] in, float[] out, boolean hasAudio) {
                // Only the output buffer is measured, as the largest absolute sample.
                for (float sample : out) {
                    peak[0] = Math.max(peak[0], Math.abs(sample));
                }
            }

            // Latency updates are ignored because only the samples matter here.
            @Override
            public void updateLatencies(double inputMicros, double outputMicros, double bufferMicros) {
            }

            @Override
            public void updateLatencies(int inLatency, int outLatency) {
            }
        };
        AudioDriver audioDriver = program.get(AudioDriver.class);
        // The chat output shares the playback device here, so it follows the program's mix.
        audioDriver.startSecondaryProcessor(listener);
        Thread.sleep(millis);
        // The listener is detached after the wait, and the peak is read only once it has been
        // stopped.
        audioDriver.stopSecondaryProcessor(listener);
        return peak[0];
    }
}
