/*
 * Sets up an offline render of the project. The constructor fixes a 256-sample block size on the
 * audio configuration and the channel mapper, switches the run state to play and registers two
 * stereo output channels, whose mix arrays are exposed through MixOutputs. Subclasses then call
 * looper.processAudio once per block, with no inputs and the sorted primary output names. They
 * read each rendered block from those arrays before the next call overwrites them.
 */
package com.obletor.app.audio.export;

import com.google.common.annotations.VisibleForTesting;
import com.obletor.app.audio.common.AudioConfiguration;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.AudioOutputChannel;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.common.MapperMode;
import com.obletor.app.audio.format.Float32Writer;
import com.obletor.app.audio.sequencer.Looper;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;

import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractExportProcessor implements ExportProcessor {

    /**
     * Samples rendered per looper call; subclasses read mix indexes 0 to 255 and call the looper
     * again every 256 samples.
     */
    protected static final int BUFFER_SIZE_IN_SAMPLES = 256;
    protected static final Set<String> NO_INPUTS = Set.of();

    protected final ExportSequencer exportSequencer;
    protected final Looper looper;
    protected final TreeSet<String> outputNames;
    protected final MixOutputs mixOutputs;

    public AbstractExportProcessor(final ExportSequencer exportSequencer,
                                   final Looper looper,
                                   final RunState runState,
                                   final AudioConfiguration audioConfiguration,
                                   final ChannelMapper channelMapper,
                                   final AudioDriver audioDriver) {
        this.exportSequencer = exportSequencer;
        this.looper = looper;

        // Sorted copy of the driver's primary outputs, with duplicates dropped, passed as the
        // output set to every looper call.
        this.outputNames = new TreeSet<>(audioDriver.listPrimaryOutputs());
        audioConfiguration.setBufferLength(BUFFER_SIZE_IN_SAMPLES);

        channelMapper.setPreferredBufferSize(BUFFER_SIZE_IN_SAMPLES);
        channelMapper.setMapperMode(MapperMode.CHANNEL_NUMBER);
        // Play is set once here, before any looper call made by this class or its subclasses.
        runState.play();

        AudioOutputChannel stereoLeft = new AudioOutputChannel("Stereo Left", new Float32Writer());
        channelMapper.configureOutputChannel(stereoLeft);
        AudioOutputChannel stereoRight = new AudioOutputChannel("Stereo Right", new Float32Writer());
        channelMapper.configureOutputChannel(stereoRight);

        //keep references to the mix arrays the stereo channels are rendered into.
        this.mixOutputs = new MixOutputs(stereoLeft.getMixBuffer().getMix(),
                stereoRight.getMixBuffer().getMix());
    }

    @Override
    public void setArrangement(final Arrangement<? extends ArrangementStep> arrangement) {
        exportSequencer.setArrangement(arrangement);
    }

    @Override
    @VisibleForTesting
    public void processAudio() {
        looper.processAudio(NO_INPUTS, outputNames);
    }

    @Override
    @VisibleForTesting
    public MixOutputs getMixOutputs() {
        return mixOutputs;
    }
}
