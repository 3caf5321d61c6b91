/*
 * Registers input and output channels by name and resolves which output a track writes to, either
 * by name or by a channel number wrapped over the registration order. Outputs are held both in a
 * name map and in an ordered list. The mode can be switched at runtime through an atomic
 * reference. The preferred buffer size is stored so that outputs registered later get the same mix
 * buffer size as those already present.
 */
package com.obletor.app.audio.common;

import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@Singleton
public class ChannelMapper {

    private final AtomicReference<MapperMode> mapperMode = new AtomicReference<>(MapperMode.CHANNEL_NAME);

    private final Map<String, InputChannel> inputChannelMap;

    private final Map<String, OutputChannel> outputChannelMap;

    private final List<OutputChannel> outputChannelList;

    /**
     * Applied to each output when it is registered and whenever the size changes; it is 0 until
     * set.
     */
    private int preferredBufferSize = 0;

    public ChannelMapper() {
        inputChannelMap = new ConcurrentHashMap<>(0);
        outputChannelMap = new ConcurrentHashMap<>(0);
        outputChannelList = new CopyOnWriteArrayList<>();
    }

    /**
     * Retrieves the output channel with the given name
     *
     * @param channelName the name of the channel; may be <code>null</code>
     * @return the mapped output channel or <code>null</code> if no such output channel has been registered
     */
    public OutputChannel getOutput(String channelName) {
        // The null guard is needed because ConcurrentHashMap rejects null keys.
        return channelName == null ? null : outputChannelMap.get(channelName);
    }

    /**
     * Retrieves the audio input with name
     *
     * @param channelName the channel name
     * @return the mapped audio input or null
     */
    public InputChannel getInput(String channelName) {
        // There is no null guard here, so a null name makes ConcurrentHashMap throw
        // NullPointerException.
        return inputChannelMap.get(channelName);
    }

    public Collection<OutputChannel> getOutputs() {
        // Returns a live view of the map, not a copy.
        return outputChannelMap.values();
    }

    public Collection<InputChannel> getInputs() {
        return inputChannelMap.values();
    }

    /**
     * Return the mapped output based on the mapper mode and output name.
     */
    public OutputChannel getMappedOutput(String outputName, int channelNumber) {
        OutputChannel output;
        switch (mapperMode.get()) {
            case CHANNEL_NAME:
                output = getOutput(outputName);
                break;
            case CHANNEL_NUMBER:
                // Wraps over the registration order, e.g. channel 3 with two outputs gives the
                // second. With no outputs registered, the modulo by zero throws
                // ArithmeticException.
                output = outputChannelList.get(channelNumber % outputChannelList.size());
                break;
            default:
                // Only reached if the enum gains a constant that this switch does not handle.
                throw new IncompatibleClassChangeError();
        }
        return output;
    }

    @Override
    public String toString() {
        return inputChannelMap.toString();
    }

    public void configureInputChannels(InputChannel[] inputChannels) {
        for (InputChannel inputChannel : inputChannels) {
            configureInputChannel(inputChannel);
        }
    }

    public void configureOutputChannels(OutputChannel[] outputChannels) {
        for (OutputChannel outputChannel : outputChannels) {
            configureOutputChannel(outputChannel);
        }
    }

    public void configureInputChannel(InputChannel inputChannel) {
        inputChannelMap.put(inputChannel.getName(), inputChannel);
    }

    public void configureOutputChannel(OutputChannel outputChannel) {
        // Sizes the mix buffer before the channel becomes visible to lookups.
        outputChannel.ensureMixBufferSize(this.preferredBufferSize);
        outputChannelMap.put(outputChannel.getName(), outputChannel);
        // Reusing a name replaces the map entry but adds a second list entry, so number mode
        // counts both.
        outputChannelList.add(outputChannel);
    }

    public void setPreferredBufferSize(int bufferSize) {
        this.preferredBufferSize = bufferSize;
        // Resizes through the map, so each name is resized once.
        for (OutputChannel ch : outputChannelMap.values()) {
            ch.ensureMixBufferSize(bufferSize);
        }
    }

    public int getPreferredBufferSize() {
        return this.preferredBufferSize;
    }

    /**
     * Leaves the preferred buffer size and the mapper mode as they are.
     */
    public void clear() {
        inputChannelMap.clear();
        outputChannelMap.clear();
        outputChannelList.clear();
    }

    public void setMapperMode(MapperMode mapperMode) {
        this.mapperMode.set(mapperMode);
    }
}
