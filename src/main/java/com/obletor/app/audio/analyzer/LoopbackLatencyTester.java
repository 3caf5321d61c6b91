/*
 * Plays the test tone through the primary audio path while recording input, then packages the
 * recordings with driver-reported latencies. Generator, recorder and processor come from the
 * factory. The processor replaces the driver's normal processing, and the call blocks up to ten
 * seconds on the recorder's future. A finally block hands audio back to the driver before
 * returning or throwing. The volume property is read once per run, at the start.
 */
package com.obletor.app.audio.analyzer;

import com.google.inject.Inject;
import com.obletor.app.audio.common.AudioDriver;

import java.nio.FloatBuffer;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.SimpleFloatProperty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoopbackLatencyTester {

  private static final float DEFAULT_VOLUME = 25.0f;

  private final AudioDriver audioDriver;
  private final LoopbackToolsFactory loopbackToolsFactory;

  private final FloatProperty volumeProperty = new SimpleFloatProperty(DEFAULT_VOLUME);

  @Inject
  public LoopbackLatencyTester(AudioDriver audioDriver,
                               LoopbackToolsFactory loopbackToolsFactory) {
    this.audioDriver = audioDriver;
    this.loopbackToolsFactory = loopbackToolsFactory;
  }

  public LoopbackResults runTestSignalLoopback() {

    // 32768 samples per loop times 5 loops gives a recording length of 163840 samples.
    int loopLength = 32 * 1024;
    int loopCount = 5;
    int recordLengthSamples = loopLength * loopCount;

    // The test tone is written to every output channel; analysis uses the first input channel
    int inputChannelCount = audioDriver.listPrimaryInputs().size();
    int outputChannels = audioDriver.listPrimaryOutputs().size();

    float volume = volumeProperty.get();

    SignalGenerator signalGenerator = loopbackToolsFactory.createSignalGenerator(
        loopLength,
        loopCount,
        outputChannels,
        volume);

    SignalRecorder signalRecorder = loopbackToolsFactory.createSignalRecorder(
        inputChannelCount,
        recordLengthSamples
    );

    SignalAudioProcessor audioProcessor = loopbackToolsFactory.createSignalAudioProcessor(
        signalRecorder,
        signalGenerator
    );

    // The processor must be installed before waiting, since the recorder only fills while the
    // driver calls it.
    audioDriver.overridePrimaryAudio(audioProcessor);

    FloatBuffer[] recordBuffers;
    try {
      // Any failure of the wait, not only a timeout, is logged and rethrown unchecked with the
      // timeout message.
      recordBuffers = signalRecorder.recordFuture().get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      String message = "Timeout occurred while waiting for loopback audio.";
      log.error(message, e);
      throw new RuntimeException(message, e);
    } finally {
      audioDriver.restorePrimaryAudio();
    }

    // Taken after playback. getTestSignal returns a rewound view, so where playback left the tone
    // does not matter.
    FloatBuffer clickBuffer = signalGenerator.getTestSignal();
    for (FloatBuffer recordBuffer : recordBuffers) {
      recordBuffer.rewind(); // Consumers can assume buffer is ready for read
    }

    LoopbackResults results = LoopbackResults.builder()
            .testSignalBuffer(clickBuffer)
            .recordBuffers(recordBuffers)
            .loopLength(loopLength)
            .loopCount(loopCount)
            .inputLatencySamples(audioProcessor.getInputLatencySamples())
            .outputLatencySamples(audioProcessor.getOutputLatencySamples())
            .reportedLatency(audioProcessor.getReportedLatency())
            .build();

    return results;
  }

  public FloatProperty volume() {
    return volumeProperty;
  }
}
