package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.animation.AnimationProcessor;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.extern.slf4j.Slf4j;

/**
 * Central audio processor. Delegates audio responsibilities to other classes.
 *
 * 'Loop' is a convenient word, but it is important to remember that a loop is not limited to repeating
 * the same measures over and over. It is the process where we move through the song periodically,
 * whether or not the parts change, and whether or not the measures repeat.
 */
@Slf4j
@Singleton
public class Looper
{
	private final AtomicBoolean isRunning = new AtomicBoolean();
	private final Sequencer sequencer;
	private final Mixer mixer;
	private final RunState runState;
	private final JavaFxRunner javaFxRunner;
	private final AnimationProcessor visualProcessor;
	private final AudioRunner audioRunner;
	private final AudioLocation audioLocation;


	@Inject
	public Looper(Sequencer sequencer, Mixer mixer, RunState runState,
		AudioRunner audioRunner, JavaFxRunner javaFxRunner, AnimationProcessor visualProcessor,
		AudioLocation audioLocation)
	{
		this.sequencer = sequencer;
		this.mixer = mixer;
		this.runState = runState;
		this.audioRunner = audioRunner;
		this.javaFxRunner = javaFxRunner;
		this.visualProcessor = visualProcessor;
		this.audioLocation = audioLocation;
		initialize();
	}


	private void initialize()
	{
		// The listener may fire on any thread. The state change is deferred to the audio thread so
		// it never interleaves with a processing cycle.
		runState.running().addListener( (observable, oldValue, newValue) ->
			// Handle the run state change on the audio thread, at the next convenient point.
			audioRunner.runLater(() -> handleRunState(newValue))
		);
	}


	private void handleRunState(boolean runStateChange)
	{
		isRunning.set(runStateChange);
		if (runStateChange)
		{
			handleStarting();
		}
		else
		{
			handleStopping();
		}
	}


	/**
	 * Processes tracks and writes the mixes to the outputs. Stops on failure.
	 */
	public void processAudio(Set<String> inputs, Set<String> outputs)
	{
		try
		{
			processTracks(inputs, outputs);
			mixer.writeMixesToOutputs(outputs);
		}
		catch (Exception e)
		{
			log.error("Failure while processing audio. Stopping.", e);
			// Only schedules a stop. The run state changes later on the GUI thread, and isRunning
			// changes on a following audio cycle.
			stop();
		}

	}


	/**
	 * Runs logic to set up sound processing and mixing.
	 */
	public void processTracks(Set<String> inputs, Set<String> outputs)
	{
		// Runs queued tasks first, so a start or stop queued by the listener takes effect in this
		// same cycle.
		audioRunner.runAll();
		// Cleared even when not running, so a stopped looper writes silence instead of the last
		// mix.
		mixer.clearMixBuffers();

		if (!isRunning.get())
		{
			return;
		}

		// Get current parts and timing data.
		audioLocation.positionCurrentPart();

		// Set record positions. (Happens before playback logic processes anything)
		audioLocation.processRecordings();

		// Read inputs into armed tracks if recording
		processInputChannels(inputs);

		// Process audio.
		processOutputChannels(outputs);

		// Render visuals
		processVisuals();

		// Advance position, for next iteration!
		audioLocation.advancePosition();
		// Checked after advancing. Like processAudio's failure path, this only schedules a stop,
		// so cycles continue until handleRunState(false) runs.
		if (sequencer.isDone()) {
			stop();
		}
	}


	private void processOutputChannels(Set<String> outputs)
	{
		mixer.processOutputs(outputs, runState.isRecording());
	}


	private void processInputChannels( Set<String> inputs )
	{
		if (runState.isRecording())
		{
			mixer.processInputs(inputs);
		}
	}


	/**
	 * Updates visual data.
	 */
	private void processVisuals()
	{
		// Don't show eye candy when playing the count-off
		if (!sequencer.isPlayingCountOff())
		{
			if (runState.isRecording())
			{
				visualProcessor.updateRecordVisuals();
			}
			else
			{
				visualProcessor.updatePlayVisuals();
			}
		}
	}


	private void handleStarting()
	{
		visualProcessor.setupStart();
		audioLocation.rewind();
	}


	private void handleStopping()
	{
		mixer.clearSynthAudio();
		audioLocation.stop();
		visualProcessor.setupStop();
	}


	/**
	 * Schedules stopping the run state on the GUI thread.
	 */
	private void stop()
	{
		javaFxRunner.runLater(runState::stop);
	}
}
