package com.obletor.app.audio.export;

import com.google.common.annotations.VisibleForTesting;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;

import java.io.File;

/**
 * setArrangement must run before exportToFile, which renders for the length computed from that
 * arrangement.
 */
public interface ExportProcessor {

    /**
     * Sets the arrangement for the export.
     *
     * @param arrangement Arrangement for the export.
     */
    void setArrangement(final Arrangement<? extends ArrangementStep> arrangement);

    /**
     * Renders the whole arrangement and writes it to dest.
     */
    void exportToFile(final File dest);
    @VisibleForTesting
    void processAudio();
    @VisibleForTesting
    MixOutputs getMixOutputs();
}
