/*
 * Walks a project, reconciles each track's saved input and output channel names with the channels
 * the audio driver currently lists, and has the click tone player configure every owner and remote
 * part. Owner audio tracks get both inputs and outputs checked. Owner MIDI and remote tracks get
 * only outputs. Every list goes through getAvailableChannels and is written back with the track's
 * setter.
 */
package com.obletor.app.storage.project;

import com.google.inject.Inject;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.model.part.OwnerPart;
import com.obletor.app.model.part.RemotePart;
import com.obletor.app.model.project.AbstractProjectVisitor;
import com.obletor.app.model.track.owner.OwnerAudioTrack;
import com.obletor.app.model.track.owner.OwnerMidiTrack;
import com.obletor.app.model.track.remote.RemoteAudioTrack;
import com.obletor.app.model.track.remote.RemoteMidiTrack;

import java.util.ArrayList;
import java.util.List;

public class ProjectChannelsSetupVisitor extends AbstractProjectVisitor {

    private final ClickTonePlayer clickTonePlayer;
    private final AudioDriver audioDriver;

    @Inject
    public ProjectChannelsSetupVisitor(ClickTonePlayer clickTonePlayer, AudioDriver audioDriver) {
        this.clickTonePlayer = clickTonePlayer;
        this.audioDriver = audioDriver;
    }

    @Override
    public void visit(OwnerAudioTrack track) {
        List<String> updatedInputs = getAvailableChannels(
                track.getInputs(), audioDriver.listPrimaryInputs());
        track.setInputs(updatedInputs);

        List<String> updatedOutputs = getAvailableChannels(
                track.getOutputs(), audioDriver.listPrimaryOutputs());
        track.setOutputs(updatedOutputs);
    }

    @Override
    public void visit(OwnerMidiTrack track) {
        List<String> updatedOutputs = getAvailableChannels(
                track.getOutputs(), audioDriver.listPrimaryOutputs());
        track.setOutputs(updatedOutputs);
    }

    @Override
    public void visit(RemoteAudioTrack track) {
        List<String> updatedOutputs = getAvailableChannels(
                track.getOutputs(), audioDriver.listPrimaryOutputs());
        track.setOutputs(updatedOutputs);
    }

    @Override
    public void visit(RemoteMidiTrack track) {
        List<String> updatedOutputs = getAvailableChannels(
                track.getOutputs(), audioDriver.listPrimaryOutputs());
        track.setOutputs(updatedOutputs);
    }

    @Override
    public void visit(OwnerPart part) {
        clickTonePlayer.configureClickTrackPart(part);
    }

    @Override
    public void visit(RemotePart part) {
        clickTonePlayer.configureClickTrackPart(part);
    }

    /**
     * Keeps the length and order of the current names. A name still listed is kept; a missing name
     * is replaced by the available channel at the same index modulo the available count; with no
     * channels at all, a placeholder is used. Example: current [A, X, Y] and available [A, B]
     * gives A kept, X at index 1 becoming B, and Y at index 2 becoming index 0, A: the result is
     * [A, B, A]. An empty current list gives an empty result.
     */
    private List<String> getAvailableChannels(List<String> currentChannelNames, List<String> availableChannelNames) {
        List<String> updatedChannelNames = new ArrayList<>();
        int availableChannelCount = availableChannelNames.size();
        for (int channelIndex = 0; channelIndex < currentChannelNames.size(); channelIndex++) {
            String currentOutputName = currentChannelNames.get(channelIndex);
            if (availableChannelNames.contains(currentOutputName)) {
                updatedChannelNames.add(currentOutputName);
            } else if (availableChannelCount > 0) {
                String updatedOutputName = availableChannelNames.get(channelIndex % availableChannelCount);
                updatedChannelNames.add(updatedOutputName);
            } else {
                updatedChannelNames.add("<No Channels Available>");
            }
        }

        return updatedChannelNames;
    }
}
