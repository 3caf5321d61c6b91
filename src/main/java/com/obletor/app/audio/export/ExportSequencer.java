/*
 * Prepares playback of an arrangement for export and works out how many samples it lasts.
 * setArrangement switches the sequencer to arrangement mode, hands the arrangement to the song
 * mode sequencer and moves it to its start. It also caches the length that getExportLength later
 * returns; before that call the length is 0.
 */
package com.obletor.app.audio.export;

import com.google.inject.Inject;
import com.obletor.app.audio.sequencer.Sequencer;
import com.obletor.app.audio.sequencer.SongModeSequencer;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.project.ProjectParts;

/**
 * Sequencer for export.
 */
public class ExportSequencer {

    private final CurrentProject currentProject;
    private final Sequencer sequencer;
    private final SongModeSequencer songModeSequencer;
    private int exportLength;

    @Inject
    public ExportSequencer(final CurrentProject currentProject,
                           final Sequencer sequencer,
                           final SongModeSequencer songModeSequencer) {
        this.currentProject = currentProject;
        this.sequencer = sequencer;
        this.songModeSequencer = songModeSequencer;
    }

    public void setArrangement(final Arrangement<? extends ArrangementStep> arrangement) {
        sequencer.setArrangementMode();
        songModeSequencer.setArrangement(arrangement);
        songModeSequencer.setupStart();
        exportLength = getLength(arrangement);
    }

    public int getExportLength() {
        return exportLength;
    }

    private int getLength(final Arrangement<? extends ArrangementStep> arrangement) {
        // Parts are looked up in the project held by CurrentProject at the time setArrangement
        // runs.
        final AudioProject audioProject = currentProject.getCurrentProject();
        final ProjectParts parts = audioProject.getProjectParts();
        int length = 0;

        for (ArrangementStep step: arrangement.getSteps()) {
            String id = step.getPartId();
            Part part = parts.getPart(id);
            length += part.getBodyLength() * step.getReps();
        }
        //add the lead-in before the first part's body and the tail after the last part.
        int totalSteps = arrangement.getSteps().size();
        // An empty arrangement stays at 0. Example: steps A×2 (body 1000, body start 100) then B×1
        // (body 500, tail 300) give 2000 + 500 + 100 + 300 = 2900 samples; only the first part's
        // start and the last part's tail count.
        if (totalSteps > 0) {
            String firstStepId = arrangement.getStep(0).getPartId();
            Part firstPart = parts.getPart(firstStepId);
            length += firstPart.getBodyStartPosition();
            String lastStepId = arrangement.getStep(totalSteps - 1).getPartId();
            Part lastStep = parts.getPart(lastStepId);
            length += lastStep.getTailLength();
        }

        return length;
    }
}
