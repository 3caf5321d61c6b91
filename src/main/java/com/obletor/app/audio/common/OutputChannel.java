/*
 * Output channel contract: size and clear a float mix buffer, write the mix out at a level, expose
 * writer and debug buffers.
 */
package com.obletor.app.audio.common;

import com.obletor.app.audio.format.AudioWriter;

public interface OutputChannel extends Channel {

	public void ensureMixBufferSize(int samples);

	public void clearMixBuffer();

	public void writeMixToOutputs(int level);

	public OutputMixBuffer getMixBuffer();

	public AudioWriter getAudioWriter();

	public AudioRingBuffer getDebugBuffer();

	public void writeDebugOutput();
}
