/*
 * Runs one export: a scope from the provider is initialized and receives a copy of the current
 * project, then builds the processor for the chosen encoding. That processor is given the
 * arrangement and then writes dest. The steps run in this fixed order, so the arrangement is set
 * only after the project copy is in the scope.
 */
package com.obletor.app.audio.export;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.ui.controller.export.ExportEncodingType;

import java.io.File;

/**
 * Main export utility.
 */
public class AudioExport {

    private final Provider<ExportScope> exportScopeProvider;
    private final CurrentProject currentProject;

    @Inject
    public AudioExport(final Provider<ExportScope> exportScopeProvider,
                       final CurrentProject currentProject) {
        this.exportScopeProvider = exportScopeProvider;
        this.currentProject = currentProject;
    }

    public void writeToFile(final Arrangement<? extends ArrangementStep> arrangement,
                            final File dest,
                            final ExportEncodingType encodingType) {
        final ExportScope exportScope = exportScopeProvider.get();
        exportScope.initialize();

        // Throws NoSuchElementException when no project is open, after the scope has already been
        // initialized.
        final AudioProject project = currentProject.getCurrentProjectOptionally().orElseThrow();
        exportScope.copyAudioProjectToScope(project);

        final ExportProcessor exportProcessor = exportScope.createExportProcessor(encodingType);
        exportProcessor.setArrangement(arrangement);
        exportProcessor.exportToFile(dest);
    }

}
