/*
 * Turns the previous, current and next parts held in SequencedParts into a PlayLocations snapshot
 * for one audio buffer, and moves a running play position forward one buffer at a time.
 * advancePositions adds the buffer length, detects the end of the current part's body or tail,
 * rebases the position into the next part and hands the step to the Sequencer. calculatePositions
 * then places each part relative to that position. setupStart and setupStop let the sequencer
 * rebuild the parts, then reset the position to zero and recompute.
 */
package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioConfiguration;

import java.util.Optional;

/**
 * Calculates the play locations of the previous, current and next parts.
 */
@Singleton
public class PartPositioner {

    /**
     * Shared empty result used when there is no current part; iterating it yields nothing.
     */
    private static final PlayLocations NO_LOCATIONS = PlayLocations.builder().build();
    private final Sequencer sequencer;
    private final SequencedParts sequencedParts;
    private final AudioConfiguration audioConfiguration;
    /**
     * Offset within the current part, in the same units as buffer length and part positions; grown
     * by advancePositions and rebased when the part changes.
     */
    private int currentPosition;
    /**
     * Replaced only by calculatePositions or clear.
     */
    private PlayLocations playLocations = NO_LOCATIONS;

    @Inject
    public PartPositioner(Sequencer sequencer, SequencedParts sequencedParts, AudioConfiguration audioConfiguration) {
        this.sequencer = sequencer;
        this.sequencedParts = sequencedParts;
        this.audioConfiguration = audioConfiguration;
    }

    /**
     * With no current part the result is empty; with a count off as current part only the current
     * location is filled in.
     */
    public void calculatePositions() {
        int crossfadeLength = audioConfiguration.getCrossfadeLength();
        int bufferLength = audioConfiguration.getBufferLength();
        Optional<SequencedPart> currentPartOptional = sequencedParts.getCurrentPartOptionally();

        if (currentPartOptional.isEmpty()) {
            playLocations = NO_LOCATIONS;
            return;
        }

        SequencedPart currentPart = currentPartOptional.get();
        PlayLocations.PlayPositionsBuilder builder = PlayLocations.builder();

        Optional<SequencedPart> previousPartOptional = sequencedParts.getPreviousPartOptionally();
        Optional<SequencedPart> nextPartOptional = sequencedParts.getNextPartOptionally();

        // Parts are compared by reference: a neighbour that is the same object as the current part
        // means the part loops into itself, so the current part is neither entering nor exiting; a
        // missing neighbour counts as a boundary.
        boolean isEnteringPart = previousPartOptional.map(p -> p != currentPart).orElse(true);
        boolean isExitingPart = nextPartOptional.map(p -> p != currentPart).orElse(true);

        // Current part
        PartLocation currentPartLocation = PartLocation.builder()
                .partId(currentPart.getId())
                .part(currentPart)
                .position(currentPosition)
                .length(bufferLength)
                .inRange(true)
                .enteringLoop(isEnteringPart)
                .exitingLoop(isExitingPart)
                .countOff(currentPart.isCountOff())
                .clickDemo(currentPart.isClickDemo())
                .build();
        builder.currentPart(currentPartLocation);

        // Skip previous and next parts if this is the count off part
        if (!currentPart.isCountOff()) {
            // Previous part
            previousPartOptional.ifPresent(previousPart -> {
                int previousPartBodyEnd = previousPart.getBodyEndPosition() + crossfadeLength;
                int previousPartTailEnd = previousPart.getTailEndPosition() + crossfadeLength;
                int currentPartBodyStart = currentPart.getBodyStartPosition() + crossfadeLength;

                int previousPartPosition;
                // Outer loop places the previous part past its full tail; inner loop aligns its
                // body end with the current body start. Previous body end 10000, current body
                // start 2000 and position 2500 give 10500, with the crossfade cancelling out.
                if (sequencer.getLoopMode() == LoopMode.OUTER_LOOP) {
                    previousPartPosition = previousPart.getTailEndPosition() + currentPosition;
                } else {
                    previousPartPosition = previousPartBodyEnd + currentPosition - currentPartBodyStart;
                }
                PartLocation previousPartLocation;
                // Until its tail plus crossfade is passed, the previous part still gets a full
                // buffer. After that it is parked at its tail end with zero length and out of
                // range. inRange is true only in inner loop.
                if (previousPartPosition < previousPartTailEnd) {
                    previousPartLocation = PartLocation.builder()
                            .partId(previousPart.getId())
                            .part(previousPart)
                            .position(previousPartPosition)
                            .length(bufferLength)
                            .inRange(sequencer.getLoopMode() == LoopMode.INNER_LOOP)
                            .enteringLoop(false)
                            .exitingLoop(isEnteringPart)
                            .countOff(previousPart.isCountOff())
                            .clickDemo(previousPart.isClickDemo())
                            .build();
                } else {
                    previousPartLocation = PartLocation.builder()
                            .partId(previousPart.getId())
                            .part(previousPart)
                            .position(previousPartTailEnd)
                            .length(0)
                            .inRange(false)
                            .enteringLoop(false)
                            .exitingLoop(isEnteringPart)
                            .countOff(previousPart.isCountOff())
                            .clickDemo(previousPart.isClickDemo())
                            .build();
                }
                builder.previousPart(previousPartLocation);
            });

            // Next part
            nextPartOptional.ifPresent(nextPart -> {
                // The next part starts where the current part ends: at the body end in inner loop,
                // at the tail end in outer loop. Inner loop, crossfade 256: body end 8000 and
                // position 7500 leave 756 to go, and next body start 1000 gives a start of 1256,
                // so the next part sits at 500.
                int nextPartStart, currentPartEnd;
                if (sequencer.getLoopMode() == LoopMode.OUTER_LOOP) {
                    nextPartStart = crossfadeLength;
                    currentPartEnd = currentPart.getTailEndPosition() + crossfadeLength;
                } else {
                    nextPartStart = nextPart.getBodyStartPosition() + crossfadeLength;
                    currentPartEnd = currentPart.getBodyEndPosition() + crossfadeLength;    
                }
                int remainingBody = currentPartEnd - currentPosition;
                int nextPartPosition = nextPartStart - remainingBody;

                PartLocation nextPartLocation;
                // The next part gets a buffer length only once the window reaches past zero;
                // before that the builder defaults position and length to zero.
                if (nextPartPosition + bufferLength > 0) {
                    nextPartLocation = PartLocation.builder()
                            .partId(nextPart.getId())
                            .part(nextPart)
                            .position(nextPartPosition)
                            .length(bufferLength)
                            .inRange(sequencer.getLoopMode() == LoopMode.INNER_LOOP)
                            .enteringLoop(isExitingPart)
                            .exitingLoop(false)
                            .countOff(nextPart.isCountOff())
                            .clickDemo(nextPart.isClickDemo())
                            .build();
                } else {
                    nextPartLocation = PartLocation.builder()
                            .partId(nextPart.getId())
                            .part(nextPart)
                            .inRange(false)
                            .enteringLoop(isExitingPart)
                            .exitingLoop(false)
                            .countOff(nextPart.isCountOff())
                            .clickDemo(nextPart.isClickDemo())
                            .build();                    
                }
                builder.nextPart(nextPartLocation);
            });
        }

        playLocations = builder.build();
    }

    /**
     * Called once per buffer. At the loop end the position rolls over to the next part, or, with
     * no next part, the sequence finishes once the tail end is reached.
     */
    public void advancePositions() {
        currentPosition += audioConfiguration.getBufferLength();

        sequencedParts.getCurrentPartOptionally().ifPresent(currentPart -> {
            // If we've reached the end of the loop, advance to the next part,
            // or to the end when there is no next part.
            if (isAtLoopEnd()) {
                sequencedParts.getNextPartOptionally().ifPresentOrElse(
                    nextPart -> advanceToNextPart(currentPart, nextPart),
                    () -> advanceToEnd(currentPart));
            }
        });
    }

    /**
     * Does nothing until the position reaches the tail end itself, so the last part keeps
     * advancing buffer by buffer until then.
     */
    private void advanceToEnd(SequencedPart currentPart) {
        if (currentPosition >= currentPart.getTailEndPosition()) {
            sequencer.advanceToNextStep();
        }
    }

    private void advanceToNextPart(SequencedPart currentPart, SequencedPart nextPart) {
        if (nextPart != null) {
            // The position is rebased before the sequencer steps, carrying the overshoot into the
            // next part: inner loop, body end 8000, next body start 1000 and position 7744 give
            // 744.
            if (sequencer.getLoopMode() == LoopMode.OUTER_LOOP) {
                // Offset the position to the beginning of the next part.
                currentPosition = currentPosition - currentPart.getTailEndPosition();
            } else {
                // Offset the position from the end of the current part to the beginning of the next part
                currentPosition = currentPosition - currentPart.getBodyEndPosition() + nextPart.getBodyStartPosition();
            }
            sequencer.advanceToNextStep();        
        }
    }

    /**
     * Outer loop and a part with no successor run through the tail; otherwise the switch happens
     * at the body end.
     */
    private boolean isAtLoopEnd() {
        Optional<SequencedPart> currentPart = sequencedParts.getCurrentPartOptionally();
        if (currentPart.isPresent()) {
            SequencedPart part = currentPart.get();
            LoopMode loopMode = sequencer.getLoopMode();

            if (loopMode == LoopMode.OUTER_LOOP || sequencedParts.getNextPartOptionally().isEmpty()) {
                return isPastTailEnd(part);
            }
            return isPastBodyEnd(part);
        }
        return false;
    }

    private boolean isPastBodyEnd(SequencedPart currentPart) {
        int crossfadeLength = audioConfiguration.getCrossfadeLength();
        int bufferLength = audioConfiguration.getBufferLength();
        // True once the next buffer would cross body end plus crossfade: body end 8000, crossfade
        // 256 and buffer 512 give 7744.
        return currentPosition >= currentPart.getBodyEndPosition() + crossfadeLength - bufferLength;
    }

    private boolean isPastTailEnd(SequencedPart currentPart) {
        int crossfadeLength = audioConfiguration.getCrossfadeLength();
        int bufferLength = audioConfiguration.getBufferLength();
        return currentPosition >= currentPart.getTailEndPosition() + crossfadeLength - bufferLength;
    }

    /**
     * Returns the last computed snapshot without recomputing it.
     */
    public PlayLocations getPlayPartLocations() {
        return playLocations;
    }

    /**
     * playLocations stays as it was until calculatePositions runs.
     */
    public void setPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * The sequencer must rebuild the parts before the position is reset and the locations
     * recomputed.
     */
    public void setupStart() {
        sequencer.setupStart();
        currentPosition = 0;
        calculatePositions();
    }

    public void setupStop() {
        sequencer.setupStop();
        currentPosition = 0;
        calculatePositions();
    }

    /**
     * The position is left unchanged.
     */
    public void clear() {
        playLocations = NO_LOCATIONS;
        sequencedParts.clear();
    }

    void addCurrentPartChangeListener(PartChangeListener listener) {
        sequencedParts.addCurrentPartChangeListener(listener);
    }

    void removeCurrentPartChangeListener(PartChangeListener listener) {
        sequencedParts.removeCurrentPartChangeListener(listener);
    }

    void clearCurrentPartChangeListeners() {
        sequencedParts.clearCurrentPartChangeListeners();
    }

    void addSystemCurrentPartChangeListener(PartChangeListener listener) {
        sequencedParts.addSystemCurrentPartChangeListener(listener);
    }

    public String getCurrentPartId() {
        return sequencedParts.getCurrentPartId();
    }

    public Optional<SequencedPart> getCurrentPartOptionally() {
        return sequencedParts.getCurrentPartOptionally();
    }
}
