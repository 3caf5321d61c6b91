/*
 * An audio track part that owns its own recorder and turns captured or saved audio into takes. New
 * captures are named from a running counter and built by the take factory with this part's track
 * and part IDs. Restored takes load their audio from the vault and leave the counter alone. The
 * counter can be read and set, so its value can be saved and put back.
 */
package com.obletor.app.model.track.owner;

import com.obletor.app.audio.buffer.PlayBuffer;
import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.model.take.OwnerAudioTake;
import com.obletor.app.model.take.OwnerAudioTakeFactory;
import com.obletor.app.model.track.trackpart.AudioTrackPart;
import com.obletor.app.storage.audio.AudioVault;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTakeFormatDto;

import java.util.concurrent.atomic.AtomicInteger;

/** Manages audio track part-specific user operations. */
public class OwnerAudioTrackPart extends AudioTrackPart<OwnerAudioTake> {

    private final OwnerAudioTrackPartRecorder trackPartRecorder;
    private final OwnerAudioTakeFactory takeFactory;

    /**
     * Counts captures made by this part; being atomic, concurrent captures still get distinct
     * numbers.
     */
    private final AtomicInteger captureCount = new AtomicInteger();

    public OwnerAudioTrackPart(String guid, OwnerAudioTakeFactory takeFactory, AudioVault audioVault, AudioRunner audioRunner, OwnerAudioTrackPartRecorderInjectory audioTrackPartRecorderInjectory) {
        super(guid, audioVault, audioRunner);
        this.takeFactory = takeFactory;
        // Each part gets its own recorder from the injectory.
        this.trackPartRecorder = audioTrackPartRecorderInjectory.createOwnerAudioTrackPartRecorder();
    }

    public OwnerAudioTrackPart(OwnerAudioTakeFactory takeFactory, AudioVault audioVault, AudioRunner audioRunner, OwnerAudioTrackPartRecorderInjectory audioTrackPartRecorderInjectory) {
        super(audioVault, audioRunner);
        this.takeFactory = takeFactory;
        this.trackPartRecorder = audioTrackPartRecorderInjectory.createOwnerAudioTrackPartRecorder();
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
        super.accept(visitor);
    }

    @Override
    public void clearViewListeners() {
        super.clearViewListeners();
        // Also drops the recorder's take display interface, which the base class does not hold.
        trackPartRecorder.clearTakeDisplayInterface();
    }

    public OwnerAudioTrackPartRecorder getTrackPartRecorder() {
        return trackPartRecorder;
    }

    /** Captures an audio take from the given audio buffers. */
    public OwnerAudioTake captureTake(AudioTakeFormatDto audioTakeFormat, SampledAudioBuffer... recordBuffers) {
        // incrementAndGet makes the first take "Take 1"; after setCaptureCount(3), the next one is
        // "Take 4".
        String name = String.format("Take %d", captureCount.incrementAndGet());
        OwnerAudioTake take = takeFactory.createTake(name, getTrackId(), getId(), audioTakeFormat, recordBuffers);
        addTake(take);
        return take;
    }

    /** Recreates an audio take from the given take DTO, loading its audio from the vault. */
    @Override
    public void restoreTake(AudioTakeDto takeDto) {
        // The audio comes from the vault rather than the DTO, and the capture counter is not
        // changed.
        PlayBuffer[] buffers = vault.load(takeDto).getAudioBuffers();
        OwnerAudioTake take = takeFactory.createTake(takeDto, buffers);
        restoreTake(take);
    }

    public int getCaptureCount() {
        return captureCount.get();
    }

    /**
     * The next captured take is numbered one above the value given here.
     */
    public void setCaptureCount(int captureCount) {
        this.captureCount.set(captureCount);
    }
}
