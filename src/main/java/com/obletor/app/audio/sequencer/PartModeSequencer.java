package com.obletor.app.audio.sequencer;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.preferences.PreferencesStore;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * Keeps previous, current and next parts in SequencedParts from a single queued part, inserting
 * count-off parts according to the count-off mode.
 */
@Singleton
public class PartModeSequencer implements ModeSequencer {

    private final ClickTonePlayer clickTonePlayer;
    private final PreferencesStore preferencesStore;
    private final SequencedParts sequencedParts;
    private final RunState runState;
    private final ObjectProperty<SequencedPart> nextPart = new SimpleObjectProperty<>();
    /**
     * Tracks only the listeners added here, so clear() removes them from nextPart and leaves any
     * others attached.
     */
    private final List<ChangeListener<? super SequencedPart>> nextPartViewListeners = new CopyOnWriteArrayList<>();
    private final IntegerProperty countOffMeasures = new SimpleIntegerProperty(1);
    private CountOffMode countOffMode = CountOffMode.OFF;
    private LoopMode playLoopMode = LoopMode.INNER_LOOP;

    @Inject
    public PartModeSequencer(
            ClickTonePlayer clickTonePlayer,
            PreferencesStore preferenceStore,
            SequencedParts sequencedParts,
            RunState runState) {
        // Collaborators
        this.clickTonePlayer = clickTonePlayer;
        this.preferencesStore = preferenceStore;
        this.sequencedParts = sequencedParts;
        this.runState = runState;
    }

    /**
     * Must run before count-off parts are built. After the bind, the click tone player's count-off
     * measures follow countOffMeasures, so set the value here, not on that player.
     */
    public void initialize() {
        // Preferences
        countOffMode = preferencesStore.getCountOffMode();
        countOffMeasures.set(preferencesStore.getCountOffMeasures());

        // Click tone player
        clickTonePlayer.countOffMeasures().bind(countOffMeasures);
    }

    public void setNextPart(SequencedPart part) {
        nextPart.set(part);

        Optional<SequencedPart> optionalPart = Optional.ofNullable(part);
        // While stopped, the chosen part becomes current at once and the neighbours are emptied.
        // While running, it only queues as next and takes effect at the next advance.
        if (runState.isStopped()) {
            sequencedParts.setPreviousPart(Optional.empty());
            sequencedParts.setNextPart(Optional.empty());
            sequencedParts.setCurrentPart(optionalPart);
        } else {
            sequencedParts.setNextPart(optionalPart);
        }
    }

    public SequencedPart getNextPart() {
        return nextPart.get();
    }

    @Override
    public void clear() {
        nextPart.set(null);
        clearViewListeners();
    }

    @Override
    public boolean hasNextStep() {
        return nextPart.get() != null;
    }

    @Override
    public boolean isDone() {
        // The sequence is done when there is no current part.
        return sequencedParts.getCurrentPartOptionally().isEmpty();
    }

    @Override
    public void advanceToNextPart() {
        // When count off mode is ON_LOOP, rolling to the next part is handled differently during recording.
        if (countOffMode == CountOffMode.ON_LOOP && runState.isRecording()) {
            advanceLoopWithCountOff();
        } else {
            advanceLoop();
        }
    }

    private void advanceLoop() {
        // Copy the next part
        SequencedPart part = nextPart.get();

        // Hold on to the state of the current and next parts.
        Optional<SequencedPart> oldCurrentPart = sequencedParts.getCurrentPartOptionally();
        Optional<SequencedPart> oldNextPart = sequencedParts.getNextPartOptionally();
        Optional<SequencedPart> newNextPart = Optional.ofNullable(part);

        // The old next part becomes the current part, unless it is a count off, in which case
        // the new next part takes its place.
        Optional<SequencedPart> newCurrentPart = oldNextPart.flatMap(p -> p.isCountOff() ? newNextPart : oldNextPart);

        // If the old current part is a count off part, set the previous part to empty because
        // it will not contain any content. Otherwise, the old current part.
        Optional<SequencedPart> newPreviousPart = oldCurrentPart.flatMap(p -> p.isCountOff() ? Optional.empty() : oldCurrentPart);

        sequencedParts.setPreviousPart(newPreviousPart);
        sequencedParts.setCurrentPart(newCurrentPart);
        sequencedParts.setNextPart(newNextPart);
    }

    /**
     * Each call toggles between a count off and a real part. With no current part, nothing changes
     * and previous is never touched. A null queued part leaves the slot after the count off empty.
     */
    private void advanceLoopWithCountOff() {
        // Alternate the current part between a count off and the new part.
        Optional<SequencedPart> optionalPart = Optional.ofNullable(nextPart.get());
        Optional<SequencedPart> currentPart = sequencedParts.getCurrentPartOptionally();
        currentPart.ifPresent(p -> {
            // Built from the current part, which on the count-off branch is itself the count off.
            CountOffPart countOffPart = new CountOffPart(p, countOffMeasures.intValue());

            if (p.isCountOff()) {
                // If the current part is the count off part, the new part becomes the
                // current part and the count off comes next.
                sequencedParts.setNextPart(Optional.of(countOffPart));
                sequencedParts.setCurrentPart(optionalPart);
            } else {
                // If the current part is not the count off part, this part will change to
                // the count off and the next part will be the new part.
                sequencedParts.setCurrentPart(Optional.of(countOffPart));
                sequencedParts.setNextPart(optionalPart);
            }
        });
    }

    @Override
    public void setupStart() {
        // Clear out the existing parts.
        sequencedParts.clear();

        // When a part has been scheduled for the sequence, use that part as the next part in the sequence.
        // Otherwise, leave both the current and next part blank.
        if (hasNextStep()) {
            SequencedPart part = nextPart.get();

            // Start playing the part that has been set.
            Optional<SequencedPart> optionalPart = Optional.of(part);

            // Start with a count off when count off is enabled and audio is not just playing.
            // Otherwise, start with the part that has been set.
            if (countOffMode != CountOffMode.OFF && !runState.isPlaying()) {
                CountOffPart countOffPart = new CountOffPart(part, countOffMeasures.intValue());
                sequencedParts.setCurrentPart(Optional.of(countOffPart));
            } else {
                sequencedParts.setCurrentPart(optionalPart);
            }

            // The part that has been set follows as the next part.
            sequencedParts.setNextPart(optionalPart);            
        }
    }

    @Override
    public void setupStop() {
        // After a stop, only the queued part remains, as current, ready for the next start.
        if (hasNextStep()) {
            SequencedPart part = nextPart.get();

            // Set the current part to the part that has been planned.
            Optional<SequencedPart> optionalPart = Optional.of(part);
            sequencedParts.setCurrentPart(optionalPart);

            // Reset the next and previous parts
            sequencedParts.setNextPart(Optional.empty());
            sequencedParts.setPreviousPart(Optional.empty());
        } else {
            // Clear out the existing parts.
            sequencedParts.clear();
        }
    }

    // ===============================
    // === Count off mode settings ===
    // ===============================

    public void setCountOffMode(CountOffMode mode) {
        // Stops first so the parts are rebuilt by setupStart() from a stopped state.
        runState.stop();
        countOffMode = mode;

        // Persist the count off mode preference
        preferencesStore.setCountOffMode(mode);
        preferencesStore.save();

        // Rebuild the parts with the new count off mode.
        setupStart();
    }

    @Override
    public CountOffMode getCountOffMode() {
        return countOffMode;
    }

    public void setCountOffMeasures(int measures) {
        runState.stop();
        // Through the binding made in initialize(), the click tone player picks up this value too.
        countOffMeasures.set(measures);

        // Store the number of count off measures preference.
        preferencesStore.setCountOffMeasures(measures);

        // Rebuild the parts with the new number of count off measures.
        setupStart();
    }

    public int getCountOffMeasures() {
        return countOffMeasures.intValue();
    }

    @Override
    public boolean isPlayingCountOff() {
        // When there is a current part, return whether the part is a count off.
        return sequencedParts.getCurrentPartOptionally().map(SequencedPart::isCountOff)
                // When there is no current part, return true if count off recording is enabled
                .orElse(countOffMode != CountOffMode.OFF && runState.isRecording());
    }

    public void addNextPartViewListener(PartChangeListener partChangeListener) {
        // Old and new values can be null when the part is cleared, so both are wrapped.
        ChangeListener<? super SequencedPart> viewListener =
                (ob, ov, nv) -> partChangeListener.notifyPartChanged(
                        Optional.ofNullable(ov),
                        Optional.ofNullable(nv));
        
        nextPartViewListeners.add(viewListener);
        nextPart.addListener(viewListener);
    }

    private void clearViewListeners() {
        nextPartViewListeners.forEach(nextPart::removeListener);
        nextPartViewListeners.clear();
    }

    @Override
    public LoopMode getLoopMode() {
        // Recording always uses the outer loop. The stored play mode applies only when not
        // recording.
        if (runState.isRecording()) {
            return LoopMode.OUTER_LOOP;
        }
        return playLoopMode;
    }

    public void setPlayLoopMode(LoopMode loopMode) {
        this.playLoopMode = loopMode;
    }
}
