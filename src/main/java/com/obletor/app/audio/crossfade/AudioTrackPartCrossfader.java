package com.obletor.app.audio.crossfade;

import com.obletor.app.audio.sequencer.FadeInAttenuator;
import com.obletor.app.audio.sequencer.FadeOutAttenuator;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

/**
 * Employed to calculate crossfade levels at the track part level. The levels for crossfading take
 * the lead-in and tail lengths of the part timing into account.
 *
 */
public class AudioTrackPartCrossfader implements TrackPartCrossfader {
    private final int measuresAudioLength;
    private final int headAudioLength;
    private final int tailAudioLength;

    private final FadeInAttenuator enterFadeIn;
    private final FadeInAttenuator loopFadeIn;
    private final FadeOutAttenuator exitFadeOut;
    private final FadeOutAttenuator loopFadeOut;

    /**
     * Creates an instance from the specified track part timing and crossfade modes.
     * @param timing head, loop and tail timing
     * @param headCrossfadeMode leading crossfade mode
     * @param tailCrossfadeMode trailing crossfade mode
     */
    public AudioTrackPartCrossfader(TimingDto timing, CrossfadeMode headCrossfadeMode,
            CrossfadeMode tailCrossfadeMode) {
        // Length of the whole part timing in samples; the exit fade-out ends at this position.
        measuresAudioLength = AudioUtil.convertTimingToTotalSampleLength(timing);

        headAudioLength = AudioUtil.convertTimingToTotalSampleLength(
                timing.getTempo(), timing.getBeats(), timing.getLeadIn());
        tailAudioLength = AudioUtil.convertTimingToTotalSampleLength(
                timing.getTempo(), timing.getBeats(), timing.getTail());

        enterFadeIn = new FadeInAttenuator(0);
        loopFadeIn = createLoopFadeIn(headCrossfadeMode, tailCrossfadeMode);
        exitFadeOut = new FadeOutAttenuator(measuresAudioLength);
        loopFadeOut = createLoopFadeOut(headCrossfadeMode, tailCrossfadeMode);
    }

    /**
     * Retrieves the crossfade levels for the specified part position.
     * @param partPosition sample position within the part
     * @param enteringLoop true if the track is entering a loop, otherwise false
     * @param exitingLoop true if the track is exiting a loop, otherwise false
     * @return crossfade level for the specified position
     */
    public float getLevel(int partPosition, boolean enteringLoop, boolean exitingLoop) {
        // Entering a loop always fades in from 0, and exiting always fades out at the full measure
        // length. Only repeated passes use the mode-dependent offsets.
        var fadeIn = enteringLoop ? enterFadeIn : loopFadeIn;
        var fadeOut = exitingLoop ? exitFadeOut : loopFadeOut;

        // The fade-in takes precedence. While it is still active, the fade-out level is not
        // consulted, so the two levels are never combined.
        if (fadeIn.isFadingIn(partPosition)) {
            return fadeIn.getAttenuation(partPosition);
        }

        return fadeOut.getAttenuation(partPosition);
    }

    private FadeInAttenuator createLoopFadeIn(CrossfadeMode headCrossfadeMode,
            CrossfadeMode tailCrossfadeMode) {

        // If the tail crossfade mode is replacing the loop, the fade-in starts after both the
        // head and tail lengths
        if (tailCrossfadeMode == CrossfadeMode.LOOP_REPLACE) {
           // LOOP_REPLACE on the tail is checked before TRANSITION on the head and wins. For
           // example, head 1000 and tail 500 samples start the fade-in at 1500.
           final int tailCrossfadeLength = headAudioLength + tailAudioLength;
           return new FadeInAttenuator(tailCrossfadeLength);
        }

        // If the head crossfade mode is a transition, the fade-in starts after the head length
        if (headCrossfadeMode == CrossfadeMode.TRANSITION) {
            return new FadeInAttenuator(headAudioLength);
        }

        // LOOP_MIX and the remaining combinations fade in from the start of the part.
        return new FadeInAttenuator(0);
    }

    private FadeOutAttenuator createLoopFadeOut(CrossfadeMode headCrossfadeMode,
            CrossfadeMode tailCrossfadeMode) {

        // If the head crossfade mode is replacing the loop, the fade-out ends before both the
        // head and tail lengths from the end of the measures
        if (headCrossfadeMode == CrossfadeMode.LOOP_REPLACE) {
            // Head LOOP_REPLACE is checked before tail TRANSITION. For example, 48000 measure
            // samples with head 1000 and tail 500 end the fade-out at 46500.
            final int headCrossfadeLength = headAudioLength + tailAudioLength;
            final int fadeLength = measuresAudioLength - headCrossfadeLength;
            return new FadeOutAttenuator(fadeLength);
        }

        // If the tail crossfade mode is a transition, the fade-out ends before the tail length
        if (tailCrossfadeMode == CrossfadeMode.TRANSITION) {
            return new FadeOutAttenuator(measuresAudioLength - tailAudioLength);
        }

        // LOOP_MIX and the remaining combinations fade out at the end of the measures.
        return new FadeOutAttenuator(measuresAudioLength);
    }

}
