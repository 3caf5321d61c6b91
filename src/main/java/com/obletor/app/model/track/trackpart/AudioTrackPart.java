/*
 * Audio track part that hands its part timing to each take it adds or restores and keeps a
 * crossfader in step with that timing. A listener on the inherited timing property schedules work
 * on the audio runner that builds a fresh loop-mix crossfader whenever the timing changes. Callers
 * of getCrossfader therefore get a replaced object after each change, not a modified one.
 */
package com.obletor.app.model.track.trackpart;

import com.obletor.app.audio.crossfade.AudioTrackPartCrossfader;
import com.obletor.app.audio.crossfade.CrossfadeMode;
import com.obletor.app.audio.sequencer.AudioRunner;
import com.obletor.app.model.take.AudioTake;
import com.obletor.app.storage.audio.AudioVault;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.TimingDto;

public abstract class AudioTrackPart<TakeT extends AudioTake> extends TrackPart<TakeT> {

    protected final AudioVault vault;
    /**
     * Assigned by updateCrossfade on the audio runner. Nothing in this class sets it before the
     * first timing change, so until then it holds whatever a subclass put there, or null.
     */
    protected AudioTrackPartCrossfader crossfader;
    private final AudioRunner audioRunner;

    protected AudioTrackPart(AudioVault audioVault,
                             AudioRunner audioRunner) {
        this.vault = audioVault;
        this.audioRunner = audioRunner;
        // Registered in both constructors, so every instance rebuilds its crossfader on timing
        // changes. The lambda ignores the old and new values it is given.
        trackPartTiming.addListener(((observable, oldTiming, newTiming) -> updateCrossfade()));
    }

    protected AudioTrackPart(String guid, AudioVault audioVault, AudioRunner audioRunner) {
        super(guid);
        this.vault = audioVault;
        this.audioRunner = audioRunner;
        trackPartTiming.addListener(((observable, oldTiming, newTiming) -> updateCrossfade()));
    }

    public void addTake(TakeT take) {
        // The take gets the timing property before it joins the list and becomes current, so no
        // take is listed without timing.
        take.configureTiming(trackPartTiming);
        takeList.addEntityAndId(take);
        takeList.setCurrent(take);
    }

    public void restoreTake(TakeT take) {
        take.configureTiming(trackPartTiming);
        takeList.addEntityOnly(take);
        takeList.setCurrent(take);
    }

    @Override
    public AudioTrackPartCrossfader getCrossfader() {
        return crossfader;
    }

    public abstract void restoreTake(AudioTakeDto takeDto);

    private void updateCrossfade() {
        audioRunner.runLater(() -> {
            // The timing is read when the task runs, not when the change fired, so each queued
            // rebuild uses the latest timing.
            TimingDto timingDto = trackPartTiming.get();
            crossfader = new AudioTrackPartCrossfader(timingDto,
                    CrossfadeMode.LOOP_MIX,
                    CrossfadeMode.LOOP_MIX);
        });
    }
}
