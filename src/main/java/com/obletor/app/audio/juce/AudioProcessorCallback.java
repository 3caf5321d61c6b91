/*
 * Bridges the native JUCE device callback to Java audio processors. For each block it copies the
 * native per-channel input into one flat array, runs either the override processor alone or every
 * registered processor in order, then copies the flat output back to the native channels. The
 * processor list and override can change from other threads while audio runs, while the sample
 * arrays and block size are touched only inside the callback. Device errors are logged with
 * back-off and forwarded to the error handler.
 */
package com.obletor.app.audio.juce;

import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.app.audio.common.AudioThreadBackOffLogger;
import com.obletor.javacpp.media.juce.JuceAudioDevices;
import com.obletor.javacpp.media.juce.JuceCore;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.PointerPointer;

@Slf4j
public class AudioProcessorCallback  extends JuceAudioDevices.AudioIODeviceCallback  {
    /**
     * Flat channel-major layout: channel c occupies indices c*numSamples up to (c+1)*numSamples;
     * the arrays are reallocated when the block size changes.
     */
    private float[] inputSamples = new float[0];
    private float[] outputSamples = new float[0];

    /**
     * Copy-on-write lets the audio thread iterate while other threads add or remove processors,
     * with no locking and no ConcurrentModificationException.
     */
    private final List<AudioProcessor> audioProcessorList = new CopyOnWriteArrayList<>();
    /**
     * When set, this replaces the whole list for each block; null means the list is used.
     */
    private final AtomicReference<AudioProcessor> overrideProcessor = new AtomicReference<>();

    private final int inputChannels;
    private final int outputChannels;
    private final Consumer<String> processorErrorHandler;

    /**
     * Throttles repeated log messages so that errors on the audio thread do not flood the log.
     */
    private final AudioThreadBackOffLogger backOffLogger = new AudioThreadBackOffLogger(10335);
    /**
     * Block size the arrays were last sized for; it starts at 0, so the first block with a nonzero
     * size allocates them.
     */
    private int numSamples=0;

    public AudioProcessorCallback(int inputChannels, int outputChannels, Consumer<String> processorErrorHandler) {
        this.inputChannels = inputChannels;
        this.outputChannels = outputChannels;
        this.processorErrorHandler = processorErrorHandler;
    }

    /**
     * Can be called while audio runs; a block already iterating keeps the old snapshot, so the
     * change takes effect on a later block.
     */
    public void addAudioProcessor(AudioProcessor audioProcessor) {
        audioProcessorList.add(audioProcessor);
    }

    /**
     * Removes the first equal entry; a processor that is not in the list is ignored.
     */
    public void removeAudioProcessor( AudioProcessor audioProcessor) {
        audioProcessorList.remove(audioProcessor);
    }

    public int getProcessorCount() {
        return audioProcessorList.size();
    }

    /**
     *  Overrides any previous processors with this one.
     * @param overrideProcessor main processor overriding all other processors in the chain.
     */
    public void overrideAudioProcessors(AudioProcessor overrideProcessor) {
        this.overrideProcessor.set(overrideProcessor);
    }

    /**
     * Restore previous processors.
     */
    public void restoreAudioProcessors() {
        // Setting null sends the callback back to the processor list, which overriding never
        // changed.
        overrideProcessor.set(null);
    }

    @Override
    public void audioDeviceIOCallback(PointerPointer<FloatPointer> inputChannelData, int numInputChannels, PointerPointer<FloatPointer> outputChannelData, int numOutputChannels, int numSamples) {
        // Channel counts are fixed at construction; on a mismatch the flat arrays no longer fit,
        // so the block is silenced instead of processed.
        if (inputChannels != numInputChannels || outputChannels != numOutputChannels) {
            backOffLogger.backOff(log::error, "Number of juce callback channels changed while running.");
            // Writing zeros to each output channel makes the device play silence instead of
            // whatever the native buffer held.
            float [] empty = new float[numSamples];
            // Clear outputs
            for (int channelIndex = 0; channelIndex < numOutputChannels; channelIndex++) {
                FloatPointer floatPointer = outputChannelData.get(FloatPointer.class, channelIndex);
                floatPointer.put(empty, 0, numSamples);
            }
        }
        else {
            // Arrays are reallocated only when the block size changes; for example, going from 0
            // to 512 with 2 inputs and 2 outputs gives two arrays of 1024 floats.
            if (this.numSamples != numSamples ) {
                log.info("Buffer size changed from {} to {}", this.numSamples, numSamples);
                inputSamples = new float[numSamples * inputChannels];
                outputSamples = new float[numSamples * outputChannels];
                this.numSamples = numSamples;
                log.info("Initialized buffer inputSamples[{}] outputSamples=[{}]", inputSamples.length, outputSamples.length);
            }

            // Initialize output buffer
            Arrays.fill(outputSamples, 0.0f);

            // Copy all input samples into flat array
            for (int channelIndex = 0; channelIndex < inputChannels; channelIndex++) {
                FloatPointer floatPointer = inputChannelData.get(FloatPointer.class, channelIndex);
                // With a 512-sample block, channel 1 lands at offset 512, which builds the layout
                // the processors receive.
                floatPointer.get(inputSamples, channelIndex * numSamples,numSamples);
            }

            // Read through audio processors in sequence and pipe samples
            AudioProcessor override = overrideProcessor.get();
            // The override is read once per block, so the choice stays fixed for the whole block
            // even if another thread changes it.
            if (override == null) {
                // Only the first processor in the list receives mixOutput false, and each later
                // one receives true; with an empty list the output stays the zeros filled above.
                boolean mixOutput = false;
                for (AudioProcessor audioProcessor : audioProcessorList) {
                    audioProcessor.processBuffers(inputSamples, outputSamples, mixOutput);
                    mixOutput = true;
                }
            } else { // Only process one buffer
                // The override runs alone, always with mix false, and the list stays intact for
                // when restoreAudioProcessors clears the override.
                override.processBuffers(inputSamples, outputSamples, false);
            }

            // Copy flat array to output channels
            for (int channelIndex = 0; channelIndex < outputChannels; channelIndex++) {
                FloatPointer floatPointer = outputChannelData.get(FloatPointer.class, channelIndex);
                // Mirrors the input layout: output channel c is read from offset c*numSamples.
                floatPointer.put(outputSamples, channelIndex * numSamples,numSamples);
            }
        }
    }

    @Override
    public void audioDeviceAboutToStart(JuceAudioDevices.AudioIODevice audioIODevice) {
        log.info("Starting Juce audio for device {}", audioIODevice.getName().toStdString());
    }

    @Override
    public void audioDeviceStopped() {
        log.info("Juce audio stopped.");
    }

    @Override
    public void audioDeviceError(JuceCore.JuceString juceError) {
        String errorMessage = juceError.toStdString();
        // Logging is throttled, but the handler is still called on every error.
        backOffLogger.backOff(log::error, "Juce device encountered error: %s", errorMessage);
        processorErrorHandler.accept(errorMessage);
    }

}
