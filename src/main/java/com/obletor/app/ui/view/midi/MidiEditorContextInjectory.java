/*
 * Guice singleton factory for MidiEditorContext objects. Callers pass in the editor, note-list and
 * measure-heading panes plus the config. Each call pulls a ProjectViewLoader from the provider at
 * that moment and hands it to the new context.
 */
package com.obletor.app.ui.view.midi;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import javafx.scene.layout.Pane;

@Singleton
public class MidiEditorContextInjectory {
	private final Provider<ProjectViewLoader> projectViewLoaderProvider;

	@Inject
	public MidiEditorContextInjectory(
			Provider<ProjectViewLoader> projectViewLoaderProvider) {
		this.projectViewLoaderProvider = projectViewLoaderProvider;
	}
	
	public MidiEditorContext createMidiEditorContext(Pane editorPane,
			Pane noteListPane, Pane measureHeadingsPane, MidiEditorConfig config) {
		return new MidiEditorContext(editorPane, noteListPane, measureHeadingsPane,
				config, projectViewLoaderProvider.get());
	}
}
