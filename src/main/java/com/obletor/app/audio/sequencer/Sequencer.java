/*
 * Dispatches stepping, setup and mode queries to one of two mode sequencers, part mode or
 * arrangement (song) mode, starting in part mode. Switching mode runs the new sequencer's
 * setupStart at once. setAudioProject hands the project to song mode and picks the part mode's
 * next part. Both sequencers are cleared together whichever one is active.
 */
package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.AudioProject;

import java.util.Optional;

@Singleton
public class Sequencer {

    private final PartModeSequencer partModeSequencer;
    private final SongModeSequencer songModeSequencer;
    private ModeSequencer currentSequencer;

    @Inject
    public Sequencer(
            PartModeSequencer partModeSequencer,
            SongModeSequencer songModeSequencer) {
        this.partModeSequencer = partModeSequencer;
        this.songModeSequencer = songModeSequencer;
        currentSequencer = partModeSequencer;
    }


    public boolean hasNextStep() {
        return currentSequencer.hasNextStep();
    }

    public boolean isDone() {
        return currentSequencer.isDone();
    }

    public void setArrangementMode() {
        // The field is switched before setupStart because SongModeSequencer asks this class which
        // mode is active and skips its setup in parts mode.
        currentSequencer = songModeSequencer;
        setupStart();
    }

    public void setPartsMode() {
        currentSequencer = partModeSequencer;
        setupStart();
    }

    public boolean isArrangementMode() {
        return currentSequencer == songModeSequencer;
    }

    public boolean isPartsMode() {
        return currentSequencer == partModeSequencer;
    }

    public void advanceToNextStep() {
        currentSequencer.advanceToNextPart();
    }

    public void clear() {
        partModeSequencer.clear();
        songModeSequencer.clear();
    }
    
    public void setupStart() {
        currentSequencer.setupStart();
    }

    public void setupStop() {
        currentSequencer.setupStop();
    }

    /*
    * The project's current part id selects the part mode sequencer's next part,
    * otherwise the first part that is not archived is used.
    */
    public void setAudioProject(AudioProject audioProject) {
        songModeSequencer.setAudioProject(audioProject);

        // Set up the part mode sequencer
        final Optional<Part> currentPart =
                audioProject.getProjectPreferences()
                            .getCurrentPartIdOptionally()
                            .flatMap(id -> audioProject.getProjectParts().getPartOptionally(id))
                            .filter(p -> !p.isArchived());
        // A stored current part id is used only if it resolves to a part that is not archived;
        // e.g. an archived stored part falls back to the first non-archived part in stream order.
        if (currentPart.isPresent()) {
            partModeSequencer.setNextPart(currentPart.get());
        } else {
            // If every part is archived or there are none, the part mode sequencer's next part is
            // left unchanged.
            audioProject.getProjectParts()
                        .allPartsStream()
                        .filter(p -> !p.isArchived())
                        .findFirst()
                        .ifPresent(partModeSequencer::setNextPart);
        }
    }

    public CountOffMode isCountOffMode() {
        return currentSequencer.getCountOffMode();
    }

    public boolean isPlayingCountOff() {
        return currentSequencer.isPlayingCountOff();
    }

    /**
     * @return the looping mode in effect.
     */
    public LoopMode getLoopMode() {
        return currentSequencer.getLoopMode();
    }
}
