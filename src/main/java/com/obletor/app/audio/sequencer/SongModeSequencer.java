/*
 * Steps through an arrangement for song-mode playback, keeping a step index and a repetition count
 * and publishing previous, current and next parts into the shared SequencedParts. setArrangement,
 * setupStart, setupStop and setStartingStep reset to the starting step and, when there is a step
 * to play, advance once so current and next parts are ready; each advanceToNextPart moves the
 * current part and then looks ahead. Setup leaves the sequenced parts alone while the Sequencer is
 * in parts mode, and parts are looked up through the audio project, so setAudioProject must come
 * before any advance.
 */
package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.model.project.AudioProject;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

@Singleton
public class SongModeSequencer implements ModeSequencer {

    private Arrangement<? extends ArrangementStep> arrangement;
    private int stepPosition = 0;
    /**
     * Counts repetitions of the current step handed out so far; each step's first play raises it
     * to 1, so it is 0 only after a reset or clear, before the first advance.
     */
    private int repPosition = 0;
    private AudioProject audioProject;

    private final ObjectProperty<ArrangementStep> startingStep = new SimpleObjectProperty<>();

    /**
     * These lists record listeners added through the add methods so clearStepChangeListeners can
     * detach exactly them from the properties.
     */
    private final List<ChangeListener<? super ArrangementStep>> startingStepChangeListeners = new CopyOnWriteArrayList<>();

    private final ObjectProperty<ArrangementStep> currentStep = new SimpleObjectProperty<>();

    private final List<ChangeListener<? super ArrangementStep>> selectedStepChangeListeners = new CopyOnWriteArrayList<>();

    private final SequencedParts sequencedParts;

    /**
     * Resolved through the provider on each use to read the active mode; Sequencer itself takes
     * this class as a constructor argument.
     */
    private final Provider<Sequencer> sequencer;

    @Inject
    public SongModeSequencer(SequencedParts sequencedParts, Provider<Sequencer> sequencer) {
        this.sequencedParts = sequencedParts;
        this.sequencer = sequencer;
    }

    /**
    * Clear arrangement, step change listeners and audio project.
    */
    @Override
    public void clear() {
        clearArrangement();
        clearStepChangeListeners();
        audioProject = null;
    }

    /**
     * Set the arrangement to use for player sequencing
     *
     * @param arrangement is the arrangement to sequence
     */
    public void setArrangement(final Arrangement<? extends ArrangementStep> arrangement) {
        // Clearing first sets both step properties to null, so step listeners see null before the
        // new starting step.
        clearArrangement();
        this.arrangement = arrangement;
        // With no steps the starting step stays null, stepPosition stays 0 and hasNextStep is
        // false, so setup publishes no parts.
        if (arrangement.getSteps().size() > 0) {
            startingStep.set(arrangement.getStep(0));
        }
        setupStart();
    }

    /**
     * @return the sequencer's current arrangement, if one is present, otherwise returns null.
     */
    public Arrangement<? extends ArrangementStep> getArrangement() {
        return arrangement;
    }

    @Override
    public void setupStart() {
        setInitialPosition();
    }

    @Override
    public void setupStop() {
        setInitialPosition();
    }

    /**
     * Starting step is the step chosen to begin the arrangement, the default is the first step.
     *
     * Used to reset initial position and set the previous and currently available parts.
     */
    public void setStartingStep(String stepId) {
        // An arrangement must be set; an id not in the arrangement leaves stepPosition at 0
        // through getStepIndex.
        ArrangementStep step = arrangement.getStep(stepId);
        startingStep.set(step);
        stepPosition = getStepIndex(stepId);
        setInitialSteps();
    }

    private void setInitialPosition() {
        stepPosition = getStepIndex(startingStep.get());
        setInitialSteps();
    }

    private void setInitialSteps() {
        // In parts mode the sequenced parts belong to the part mode sequencer; they are set up on the switch
        if (sequencer.get().isPartsMode()) {
            return;
        }
        sequencedParts.clear();
        repPosition = 0;
        if (hasNextStep()) {
            setFirstStep();
            // One advance right after reset makes the starting step current and fills the next
            // part, e.g. a starting step with reps 2 gives repPosition 1 and that step's part as
            // both current and next.
            advanceToNextPart();
        }
    }

    private void setFirstStep() {
        ArrangementStep firstStep = startingStep.get();
        if (firstStep == null) {
            firstStep = arrangement.getStep(0);
            startingStep.set(firstStep);
        }
        currentStep.set(firstStep);
    }

    @Override
    public boolean hasNextStep() {
        return hasNextStep(stepPosition, repPosition);
    }

    /**
     * Only the last step is limited by repetitions; any earlier step still has a following step,
     * so it is true whatever repNumber is. E.g. with steps A (reps 2) and B (reps 1), (0, 5) and
     * (1, 0) are true and (1, 1) is false.
     */
    private boolean hasNextStep(int stepNumber, int repNumber) {
        if (arrangement == null) {
            return false;
        } else if (stepNumber >= arrangement.getSteps().size()) {
            return false;
        } else if (stepNumber == arrangement.getSteps().size() - 1) { // last part
            ArrangementStep lastPart = arrangement.getStep(stepNumber);
            return repNumber < lastPart.getReps();
        } else {
            return true;
        }
    }

    @Override
    public boolean isDone() {
        // True once an advance finds no next step and empties the current part, and also when
        // setup found nothing to play.
        return sequencedParts.getCurrentPartOptionally().isEmpty();
    }

    /**
     * Advance to the next part in the arrangement.
     * Advances position index and repetition counter. When the last repetition is reached, advance to the next step.
     */
    @Override
    public void advanceToNextPart() {
        // The look-ahead must run second because it reads the counters after the current step has
        // moved.
        advanceCurrentStep();
        advanceNextStep();
    }

    private void advanceCurrentStep() {
        if (hasNextStep(stepPosition, repPosition)) {
            ArrangementStep currentStep = this.currentStep.get();
            // Trace for A (reps 2) then B (reps 1): from rep 0 on A, advances give current A (rep
            // 1), A (rep 2), then B (step 1, rep 1), and the next advance finds no step and
            // empties previous and current.
            if (repPosition < currentStep.getReps()) {
                repPosition++;
                // set previous to current, then set current to next
                sequencedParts.setPreviousPart(sequencedParts.getCurrentPartOptionally());
                sequencedParts.setCurrentPart(getStepPart(currentStep));
            } else {
                repPosition = 0;
                stepPosition++;
                if (stepPosition < arrangement.getSteps().size()) {
                    currentStep = arrangement.getStep(stepPosition);
                    this.currentStep.set(currentStep);

                    repPosition++;
                    // set previous to current, then set current to next
                    sequencedParts.setPreviousPart(sequencedParts.getCurrentPartOptionally());
                    sequencedParts.setCurrentPart(getStepPart(currentStep));
                }
            }
        } else {
            sequencedParts.setPreviousPart(Optional.empty());
            sequencedParts.setCurrentPart(Optional.empty());
        }
    }

    /**
     * Looks ahead without changing stepPosition or repPosition: next is the current step's part
     * again while repetitions remain, otherwise the following step's part, and empty after the
     * last repetition of the last step.
     */
    private void advanceNextStep() {
        if (hasNextStep(stepPosition, repPosition)) {
            ArrangementStep currentStep = this.currentStep.get();
            int nextRepPosition = repPosition;
            if (nextRepPosition < currentStep.getReps()) {
                sequencedParts.setNextPart(getStepPart(currentStep));
            } else { // iterate to the next step
                int nextStepPosition = stepPosition + 1;
                if (nextStepPosition < arrangement.getSteps().size()) {
                    ArrangementStep nextStep = arrangement.getStep(nextStepPosition);
                    sequencedParts.setNextPart(getStepPart(nextStep));
                }
            }
        } else {
            sequencedParts.setNextPart(Optional.empty());
        }
    }

    public ArrangementStep getCurrentStep() {
        return currentStep.get();
    }

    public AudioProject getAudioProject() {
        return audioProject;
    }

    public void setAudioProject(final AudioProject audioProject) {
        this.audioProject = audioProject;
    }

    /**
     * @return no count off mode for audio sequencing in arrangement mode.
     */
    @Override
    public CountOffMode getCountOffMode() {
        return CountOffMode.OFF;
    }

    /**
     * @return false for no count off mode for arrangement mode.
     */
    @Override
    public boolean isPlayingCountOff() {
        return false;
    }

    public void addSelectedStepListener(final ChangeListener<? super ArrangementStep> listener) {
        // Removing first keeps the property from holding the same listener twice; the tracking
        // list may repeat it, and removing an absent listener from a JavaFX property has no
        // effect.
        currentStep.removeListener(listener);
        currentStep.addListener(listener);
        selectedStepChangeListeners.add(listener);
    }

    public void addStartingStepListener(final ChangeListener<? super ArrangementStep> listener) {
        startingStep.removeListener(listener);
        startingStep.addListener(listener);
        startingStepChangeListeners.add(listener);
    }

    public ArrangementStep getStartStep() {
        return startingStep.get();
    }

    /**
     * Clear arrangement, positions, start and current step, and the sequenced parts.
     */
    void clearArrangement() {
        repPosition = 0;
        stepPosition = 0;
        // Setting the step properties to null notifies step listeners, so they must accept null.
        currentStep.set(null);
        startingStep.set(null);
        arrangement = null;
        // The shared sequenced parts are cleared only in arrangement mode, leaving those set up in
        // parts mode intact.
        if (sequencer.get().isArrangementMode()) {
            sequencedParts.clear();
        }
    }

    private int getStepIndex(final ArrangementStep startingStep) {
        int stepIndex = 0;
        if (startingStep != null) {
            String stepId = startingStep.getId();
            stepIndex = getStepIndex(stepId);
        }
        return stepIndex;
    }

    private int getStepIndex(final String stepId) {
        List<String> stepIdList = arrangement.getStepIdList();
        int stepIndex = stepIdList.indexOf(stepId);
        if (stepIndex < 0) {
            stepIndex = 0;
        }
        return stepIndex;
    }

    private void clearStepChangeListeners() {
        selectedStepChangeListeners.forEach(currentStep::removeListener);
        selectedStepChangeListeners.clear();
        startingStepChangeListeners.forEach(startingStep::removeListener);
        startingStepChangeListeners.clear();
    }

    /**
     * A null part from the project becomes an empty Optional; the project must already be set.
     */
    private Optional<SequencedPart> getStepPart(final ArrangementStep currentStep) {
        return Optional.ofNullable(
                audioProject.getProjectParts()
                            .getPart(currentStep.getPartId()));
    }

    /**
     * @return the looping mode to use for arrangements
     */
    @Override
    public LoopMode getLoopMode() {
        return LoopMode.INNER_LOOP;
    }
}
