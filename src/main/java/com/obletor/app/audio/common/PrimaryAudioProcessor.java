/*
 * Bridges one audio-driver callback to the looper. Each processBuffers call reports the time since
 * the previous call to the swap timer, copies each input channel's block out of the driver's input
 * array into that channel's byte buffer, copies each output channel's byte buffer into the
 * driver's output array, then lets the looper process audio with the channel-name sets gathered at
 * construction. Both driver arrays hold channels back to back, channel n starting at n times the
 * per-channel sample count. Latency updates turn driver latencies into sample counts, add the
 * configured offset and store the total in the audio configuration.
 */
package com.obletor.app.audio.common;

import com.obletor.app.audio.sequencer.Looper;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * This processor will manage the input side (microphone, guitars, etc.) and the output
 * side (monitoring speaker). A single callback controls both sides.
 */
@Slf4j
public class PrimaryAudioProcessor implements AudioProcessor {

	private final Looper looper;

	private final AudioConfiguration audioConfiguration;
	private final ChannelMapper channelMapper;
	private final AudioBufferSwapTimer audioTimer;
	private final int latencyOffset;
	
	/**
	 * Private copies of the constructor's lists; list order fixes each channel's slot in the
	 * driver arrays.
	 */
	private final List<AudioInputChannel> inputChannels = new ArrayList<>();
	private final List<AudioOutputChannel> outputChannels = new ArrayList<>();
	
	/**
	 * Names gathered once at construction and passed to the looper on every callback; equal names
	 * collapse into one entry.
	 */
	private final Set<String> activeInputs = new HashSet<>();
	private final Set<String> activeOutputs = new HashSet<>();

	private int bufferSize = 0;	// never less than 0
	private int lastTime = -1; 	// -1 until the first callback
	private boolean callbackThreadNeedsSetup = true;

	/**
	 * Raw driver latencies in samples, kept before the offset and clamping applied to the
	 * configured total.
	 */
	private int inputLatency;
	private int outputLatency;
	
	public PrimaryAudioProcessor(List<AudioInputChannel> inputChannels, List<AudioOutputChannel> outputChannels, int latencyOffset,
			Looper looper, AudioConfiguration audioConfiguration, ChannelMapper channelMapper, AudioBufferSwapTimer audioTimer) {
		this.latencyOffset = latencyOffset;
		this.looper = looper;
		this.audioConfiguration = audioConfiguration;
		this.channelMapper = channelMapper;
		this.audioTimer = audioTimer;

		for (AudioInputChannel inputChannel : inputChannels) {
			this.inputChannels.add(inputChannel);
			activeInputs.add(inputChannel.getName());
		}

		for (AudioOutputChannel outputChannel : outputChannels) {
			this.outputChannels.add(outputChannel);
			activeOutputs.add(outputChannel.getName());
		}
	}

	@Override
	public void processBuffers(float[] inputBuffer, float[] outputBuffer, boolean mixOutput) {

		// Runs once, on the first callback, so the priority and name land on the driver's callback
		// thread rather than the thread that built this object.
		if (callbackThreadNeedsSetup) {
			Thread currentThread = Thread.currentThread();
			log.info("Changing callback thread priority from {} to {}", currentThread.getPriority(), Thread.MAX_PRIORITY);
			currentThread.setPriority(Thread.MAX_PRIORITY);
			currentThread.setName("Primary Audio Callback Thread");
			callbackThreadNeedsSetup = false;
		}

		// Millisecond clock; from the second callback on, the gap since the previous one goes to
		// the swap timer, e.g. callbacks at 1000 and 1010 ms count 10.
		boolean firstTime = lastTime == -1;
		int thisTime = (int) (System.nanoTime() / 1000000);

		if (!firstTime) {
			int callbackPeriod = thisTime - lastTime;
			audioTimer.countMillisecond(callbackPeriod);
		}
		
		lastTime = thisTime;
		
		// Input is copied in before the looper runs, so the looper sees this block; output is
		// copied out before it runs too, so it carries what the channel buffers already held.
		processInput(inputBuffer);
		processOutput(outputBuffer);
		looper.processAudio(activeInputs, activeOutputs);
	}

	@Override
	public void updateLatencies(double sampleRate, double inputLatency, double outputLatency) {
		log.info(String.format("Update stream settings: sampleRate=%.1f inputLatency=%.4fs outputLatency=%.4fs",
				sampleRate, inputLatency, outputLatency));
		
		// Seconds to samples, e.g. 48000 Hz with 0.005 s input and 0.010 s output latency gives
		// 240 and 480.
		int inputSamples = (int) Math.round(sampleRate * inputLatency);
		int outputSamples = (int) Math.round(sampleRate * outputLatency);
		
		updateLatencies(inputSamples, outputSamples);
	}

	@Override
	public void updateLatencies(int inputSamples, int outputSamples) {
		inputLatency = inputSamples;
		outputLatency = outputSamples;
		
		// The offset may be negative; 240 + 480 - 1000 gives -280, which is clamped to 0 before it
		// reaches the configuration.
		int totalLatencyInSamples = inputSamples + outputSamples + latencyOffset;
		log.info(String.format("Latency summary: input=%d output=%d offset=%d total=%d", inputSamples, outputSamples, latencyOffset, totalLatencyInSamples));
		
		if (totalLatencyInSamples < 0) {
			totalLatencyInSamples = 0;
			log.warn("Latency offset preference of {} creates a negative audio processor latency.  Setting process latency to 0.", latencyOffset);
		}
		
		audioConfiguration.setLatency(totalLatencyInSamples);

		log.info("Driver set latency={}", totalLatencyInSamples);
	}

	public int getInputLatency() {
		return inputLatency;
	}
	public int getOutputLatency() {
		return outputLatency;
	}

	private void processOutput(float[] outputBuffer) {
		int numberOfChannels = outputChannels.size();
		// Floats per channel; the output array holds channels back to back, so channel n starts at
		// n times this count.
		int numberOfSamples = outputBuffer.length / numberOfChannels;

		for (int channelNumber = 0; channelNumber < numberOfChannels; channelNumber++) {
			AudioOutputChannel outputChannel = outputChannels.get(channelNumber);
			// Resize the mix buffer if the sample count changed
			outputChannel.ensureMixBufferSize(numberOfSamples);
			ByteBuffer outputByteBuffer = outputChannel.getByteBuffer();

			// Copy floats from output channel byte buffer to output buffer
			outputByteBuffer.rewind();
			FloatBuffer floatBuffer = outputByteBuffer.asFloatBuffer();
			int channelOffset = channelNumber * numberOfSamples;
			floatBuffer.get(outputBuffer, channelOffset, numberOfSamples);
			outputByteBuffer.rewind();
		}
	}

	private void processInput(float[] inputBuffer) {
		int numberOfChannels = inputChannels.size();

		if (numberOfChannels > 0) {
			// E.g. 1024 floats across 2 inputs gives 512 per channel.
			int numberOfSamples = inputBuffer.length / numberOfChannels;

			for (int channelNumber = 0; channelNumber < numberOfChannels; channelNumber++) {
				AudioInputChannel inputChannel = inputChannels.get(channelNumber);
				// This may change the size of the buffer
				inputChannel.ensureSampleCapacity(numberOfSamples);
				
				// Configuration and mapper hear only of changes, e.g. the driver switching from
				// 256 to 512 frames; with no input channels this never runs.
				if (bufferSize != numberOfSamples) {
					audioConfiguration.setBufferLength(numberOfSamples);
					channelMapper.setPreferredBufferSize(numberOfSamples);
					bufferSize = numberOfSamples;
				}

				// Copy floats from input buffer to input channel byte buffer
				ByteBuffer inputByteBuffer = inputChannel.getByteBuffer();
				inputByteBuffer.rewind();
				FloatBuffer floatBuffer = inputByteBuffer.asFloatBuffer();
				int channelOffset = channelNumber * numberOfSamples;
				floatBuffer.put(inputBuffer, channelOffset, numberOfSamples);
				inputByteBuffer.rewind();
			}
		}
	}

}
