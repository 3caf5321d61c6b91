/*
 * Audio take on the remote side that adds only visitor dispatch to AudioTake, with both
 * constructors passing straight through.
 */
package com.obletor.app.model.take;

import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.model.project.ProjectVisitor;

public class RemoteAudioTake extends AudioTake {

	public RemoteAudioTake(SampledAudioBuffer[] audioBuffers, final AudioConfiguration audioConfiguration) {
		super(audioBuffers, audioConfiguration);
	}
	
	public RemoteAudioTake(String guid, SampledAudioBuffer[] audioBuffers, final AudioConfiguration audioConfiguration) {
		super(guid, audioBuffers, audioConfiguration);
	}
	
	/**
	 * Calls the visitor's RemoteAudioTake overload, so visitors can handle remote takes apart from
	 * owner takes.
	 */
	@Override
	public void accept(ProjectVisitor visitor) {
		visitor.visit(this);
	}
}
