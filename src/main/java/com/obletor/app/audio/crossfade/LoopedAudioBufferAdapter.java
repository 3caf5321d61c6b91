package com.obletor.app.audio.crossfade;

import com.obletor.app.audio.buffer.SampledAudioBuffer;
import com.obletor.app.audio.buffer.VisualAudioBuffer;
import com.obletor.app.audio.common.LoopedTakePositionTranslator;
import com.obletor.app.audio.sequencer.CrossfadeAttenuator;
import com.obletor.app.audio.sequencer.FadeInAttenuator;
import com.obletor.app.audio.sequencer.FadeOutAttenuator;
import com.obletor.app.audio.sequencer.NoFadeAttenuator;
import com.obletor.core.dto.project.AudioTakeFormatDto;
import com.obletor.core.dto.project.TimingDto;

/**
 * An audio buffer adapter that accounts for the repetition of crossfade samples when looping a
 * take over a longer part. Part positions are translated to take positions, and samples within
 * the take loop crossfade are mixed from the fading-out and fading-in take positions.
 *
 */
public class LoopedAudioBufferAdapter implements AudioBufferPartAdapter, VisualAudioBuffer {
    private final SampledAudioBuffer audioBuffer;
    private final LoopedTakePositionTranslator positionTranslator;
    private final CrossfadeAttenuator fadeOut;
    private final CrossfadeAttenuator fadeIn;
    private final int takeCrossfadeLength;

    /**
     * Creates an instance using the specified audio buffer, take sample format, part timing and
     * crossfade length.
     * @param audioBuffer loaded audio file
     * @param takeFormat format and timing contained by the audio buffer
     * @param partTiming timing of a part extending beyond the boundaries of the take timing
     * @param partCrossfadeLength samples that needs to be accounted for at the part end position
     */
    public LoopedAudioBufferAdapter(SampledAudioBuffer audioBuffer, AudioTakeFormatDto takeFormat,
            TimingDto partTiming, int partCrossfadeLength) {

        // A crossfade length of zero or less selects the pass-through attenuators below.
        takeCrossfadeLength = takeFormat.getCrossfadeLength();
        this.audioBuffer = audioBuffer;

        positionTranslator = new LoopedTakePositionTranslator(takeFormat.getTiming(),
                takeFormat.getCrossfadeLength(), partTiming, partCrossfadeLength);

        // The fade-out is anchored at the take loop crossfade position, and the fade-in at take
        // position 0. The overlapping samples are mixed from these two points.
        if (takeCrossfadeLength > 0) {
            fadeOut = new FadeOutAttenuator(positionTranslator.getTakeLoopCrossfadePosition());
            fadeIn = new FadeInAttenuator(0);
        } else {
            // Without a take crossfade, samples pass through unattenuated
            fadeOut = new NoFadeAttenuator();
            fadeIn = new NoFadeAttenuator();
        }
    }

    /**
     * Retrieves the sample from the audio buffer that corresponds with the specified part position.
     * Samples within the take loop crossfade range are faded in and faded out, and then have the
     * adjusted levels combined. Positions outside the translated range return silence.
     *
     * @param partPosition sample position in the part
     * @return sample at the specified position
     */
    public float getFloat(int partPosition) {
        final var takePosition = positionTranslator.getTakePosition(partPosition);

        // Part positions that the translator places outside the take return silence.
        if (takePosition != LoopedTakePositionTranslator.BEFORE_RANGE
                && takePosition != LoopedTakePositionTranslator.AFTER_RANGE) {
            final var takeLoopCrossfadePosition = positionTranslator.getTakeLoopCrossfadePosition();
            final var partEndCrossfadePosition = positionTranslator.getPartEndCrossfadePosition();

            // Past the loop crossfade position, the take end is overlaid with its start, but only
            // up to the part end crossfade position. Beyond that point the tail plays unmixed.
            if (takePosition > takeLoopCrossfadePosition
                    && partPosition <= partEndCrossfadePosition) {
                final var fadeOutSample = audioBuffer.getFloat(takePosition)
                        * fadeOut.getAttenuation(takePosition);

                // For example, a loop crossfade position of 10000 and a take position of 10200
                // read the fade-in sample at 200.
                final var fadeInTakePosition = takePosition - takeLoopCrossfadePosition;
                final var fadeInSample = audioBuffer.getFloat(fadeInTakePosition)
                        * fadeIn.getAttenuation(fadeInTakePosition);

                return fadeOutSample + fadeInSample;
            } else if (takePosition < takeCrossfadeLength) {
                return audioBuffer.getFloat(takePosition) * fadeIn.getAttenuation(takePosition);
            }

            return audioBuffer.getFloat(takePosition);
        }

        return 0;
    }

    /**
     * Reports the complete length of the looped part when played back in sequence.
     *
     * @return length of the looped part
     */
    @Override
    public int available() {
        // Both available and capacity report the looped part length, not the buffer's own length.
        return positionTranslator.getPartTotalLength();
    }

    /**
     * Reports the complete length of the looped part when played back in sequence.
     *
     * @return length of the looped part
     */
    @Override
    public int capacity() {
        return positionTranslator.getPartTotalLength();
    }

}
