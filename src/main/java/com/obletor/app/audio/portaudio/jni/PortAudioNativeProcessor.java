package com.obletor.app.audio.portaudio.jni;

import com.audiozirrus.javacpp.media.primary.PortAudioNative;
import com.audiozirrus.javacpp.media.primary.PrimaryMediaNative;
import com.obletor.app.audio.common.AudioProcessor;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.bytedeco.javacpp.BytePointer;

/**
 * Bridges the native stream callback to the Java AudioProcessor, converting between interleaved
 * native buffers and one block per channel.
 */
@Slf4j
public class PortAudioNativeProcessor extends PrimaryMediaNative.PrimaryMedia {
  /**
   * Size of one float32 sample, matching the PA_FLOAT_32 format the stream is opened with.
   */
  private static final int BYTES_PER_SAMPLE = 4;
  private int bufferSize = 0;
  private float[] inputSamples = new float[0];
  private float[] outputSamples = new float[0];
  private final int inputChannels;
  private final int outputChannels;

  private final AtomicReference<AudioProcessor> audioProcessor = new AtomicReference<>();

  public PortAudioNativeProcessor(int inputChannelCount, int outputChannelCount) {
    this.inputChannels = inputChannelCount;
    this.outputChannels = outputChannelCount;
  }

  public void processAudio(BytePointer input, BytePointer output, long frameCount,
                           PortAudioNative.PaStreamCallbackTimeInfo timeInfo, long statusFlags) {
    // Arrays are reallocated only when the frame count changes, so the AudioProcessor gets the
    // same arrays from one call to the next.
    if (bufferSize != frameCount) {  // Do we need to allocate new buffers for this block.
      log.info("Buffer size changed from {} to {}", bufferSize, frameCount);
      // The cast requires frameCount times the channel count to fit in an int.
      inputSamples = new float[(int)frameCount * inputChannels];
      outputSamples = new float[(int)frameCount * outputChannels];
      bufferSize = (int)frameCount;
      log.info("Initialized buffer inputSamples[{}] outputSamples=[{}]",
          inputSamples.length, outputSamples.length);
    }

    // Only process the inputs if we have any.
    if (inputChannels > 0) {
      // Channels are interlaced in the input buffer so we need to de-interlace.
      final FloatBuffer inputFloatBuffer = input.position(0)
          .limit(frameCount * inputChannels * BYTES_PER_SAMPLE)
          .asByteBuffer().asFloatBuffer();
      // Example: with 2 channels and 256 frames, native sample 5 (frame 2, channel 1) goes to
      // index 2 + 1*256 = 258.
      for (int i = 0; i < bufferSize; i++) {
        for (int ch = 0; ch <inputChannels; ch++) {
          final int interlacedPosition = i * inputChannels + ch;
          final int nonInterlacedPosition = i + ch * bufferSize;
          inputSamples[nonInterlacedPosition] = inputFloatBuffer.get(interlacedPosition);
        }
      }
    }
    // Send the buffers over to Java to process.
    audioProcessor.get().processBuffers(inputSamples, outputSamples, false);

    // Only process the outputs if we have any.
    if (outputChannels > 0) {
      // Channels are interlaced in the output buffer so we need to interlace.
      final FloatBuffer outputFloatBuffer = output.position(0L)
          .limit(frameCount * outputChannels * BYTES_PER_SAMPLE)
          .asByteBuffer().asFloatBuffer();
      // This is the reverse mapping: channel ch of frame i is read from i + ch*bufferSize and
      // written at i*outputChannels + ch.
      for (int i = 0; i < frameCount; i++) {
        for (int ch = 0; ch < outputChannels; ch++) {
          final int interlacedPosition = i * outputChannels + ch;
          final int nonInterlacedPosition = i + ch * bufferSize;
          outputFloatBuffer.put(interlacedPosition, outputSamples[nonInterlacedPosition]);
        }
      }
    }
  }

  /**
   * Store the audio processor
   */
  public void setAudioProcessor(AudioProcessor audioProcessor) {
    this.audioProcessor.set(audioProcessor);
  }

  /**
   * Pass the stream's sample rate and latencies on to the audio processor.
   */
  public void updateStreamSettings(double sampleRate, double inputLatency, double outputLatency) {
    // setAudioProcessor must have been called first.
    AudioProcessor processor = audioProcessor.get();
    processor.updateLatencies(sampleRate, inputLatency, outputLatency);
  }
}
