/*
 * Turns one or more sample buffers into a row of bar shapes, one per window of samples, and paints
 * them as audio becomes available. resizeLayer fixes the geometry: samples per window, bar count
 * and vertical thresholds. It also fills the bar array with empty placeholders. Bars are then
 * derived in window order from the peak absolute sample across all buffers and added to the group.
 * The two display methods recolour only bars not yet painted since the last count reset, with
 * separate counts for the resting pass and the playback pass. Until resizeLayer runs,
 * samplePerWindow is 0 and display calls paint nothing.
 */
package com.obletor.app.ui.view.wave;

import com.obletor.app.audio.buffer.VisualAudioBuffer;
import com.obletor.app.ui.view.common.TakeViewLayer;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;

public class AudioLayer extends TakeViewLayer<AudioColorScheme> {
    /**
     * A bar for a zero peak still stands this tall above the bottom margin, so silence stays
     * visible.
     */
    private static final double BAR_MIN_HEIGHT = 4D;
    private static final double BAR_BOTTOM_SPACE = 2D;

    /**
     * Largest buffer capacity, used as the upper bound when asking how much audio is available.
     */
    private final int audioLength;
    private final VisualAudioBuffer[] buffers;

    /**
     * Half-open sample range [rangeStart, rangeEnd) of the buffers; viewOffset shifts it within a
     * view whose full width spans viewLength samples. The one-argument constructor shows the whole
     * longest buffer across the whole view.
     */
    private final int rangeStart;
    private final int rangeEnd;
    private final int viewOffset;
    private final int viewLength;

    /**
     * One slot per window in range; slots at or past derivedWindowCount hold NoAudio placeholders.
     */
    private AudioBar[] audioBars;
    private float samplePerWindow;
    private double low;
    private double bottom;
    /**
     * y coordinates: low is a silent bar's top, bottom is every bar's base, and hot is the line
     * above which a bar's tip takes the hot colour.
     */
    private double hot;
    private double blockWidth;
    /**
     * Windows are derived strictly in order, so this count is also the next slot to fill.
     */
    private int derivedWindowCount;

    public AudioLayer(VisualAudioBuffer[] buffers) {
        super("audio-layer");
        this.audioBars = new AudioBar[0];
        this.derivedWindowCount = 0;
        this.buffers = buffers;
        this.audioLength = calculateLength(buffers);
        this.rangeStart = 0;
        this.rangeEnd = audioLength;
        this.viewOffset = 0;
        this.viewLength = audioLength;
    }

    public AudioLayer(VisualAudioBuffer[] buffers, int rangeStart, int rangeEnd, int viewOffset, int viewLength) {
        super("audio-layer");
        this.audioBars = new AudioBar[0];
        this.derivedWindowCount = 0;
        this.buffers = buffers;
        this.audioLength = calculateLength(buffers);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.viewOffset = viewOffset;
        this.viewLength = viewLength;
    }

    public void resizeLayer(double blockWidth, double width, double height) {
        // Removes every bar node from the group before bars are derived for the new size.
        clearAudioBars();

        low = height - BAR_MIN_HEIGHT - BAR_BOTTOM_SPACE;
        bottom = height - BAR_BOTTOM_SPACE;
        // Example at height 100: low 94, bottom 98, hot 18.8; since a bar top is low*(1 - peak),
        // any peak of 0.8 or more reaches hot.
        hot = 0.2 * low;
        this.blockWidth = blockWidth;

        // Example: width 600 and block width 4 give 150 windows; with viewLength 48000 each window
        // covers 320 samples.
        double totalWindows = Math.floor(width / blockWidth);
        int rangeLength = rangeEnd - rangeStart;

        if (rangeLength > 0) {
            samplePerWindow = (float) (viewLength / totalWindows);

            if (samplePerWindow > 0) {
                // Only windows the range touches get slots: range 0..9600, offset 1000 and 320
                // samples per window cover windows 3 to 33, which is 31 slots.
                int valuesLength = getWindowsForRange(rangeStart, rangeEnd);
                audioBars = new AudioBar[valuesLength];
            } else {
                audioBars = new AudioBar[0];
                samplePerWindow = 0;
            }

            derivedWindowCount = 0;

            for (int i = 0, valuesLengthLength = audioBars.length ; i < valuesLengthLength ; i++) {
                // Placeholders stand in for windows whose audio is not yet available.
                audioBars[i] = new NoAudio();
            }
        } else {
            audioBars = new AudioBar[0];
        }

        // Counts are reset and the available bars are derived at once, so all audio already in the
        // buffers is redrawn with the new geometry.
        clearDisplayCount();
        ensureDerivedUpToAvailable();
    }

    @Override
    public void displayAllAvailable(AudioColorScheme colorScheme) {
        // audioLength - 1 as the target lets the buffers' available counts alone set the bound;
        // this pass keeps its own static count, apart from the playback count.
        int availableWindowCount = getAvailableWindows(audioLength - 1);
        // Derivation comes first so every slot about to be coloured holds a real bar.
        ensureDerivedUpToAvailable();

        for (int window = this.displayedStaticWindowCount ; window < availableWindowCount ; window++) {
            audioBars[window].displayBar(colorScheme.getNormal(), colorScheme.getHot());
        }

        this.displayedStaticWindowCount = availableWindowCount;
    }

    @Override
    public void displayUpToPosition(int endPosition, AudioColorScheme colorScheme) {
        // endPosition is clamped to what every buffer holds and to the range, so painting never
        // runs ahead of available audio.
        int availableWindowCount = getAvailableWindows(endPosition);
        ensureDerivedUpToAvailable();

        for (int window = this.displayedWindowCount ; window < availableWindowCount ; window++) {
            audioBars[window].displayBar(colorScheme.getNormal(), colorScheme.getHot());
        }

        this.displayedWindowCount = availableWindowCount;
    }

    /**
     * Counts the windows touched by the half-open range after shifting it by viewOffset; the first
     * and last windows both count, hence the +1.
     */
    private int getWindowsForRange(int startSample, int endSample) {
        int startWindow = getViewWindowForPosition(startSample + this.viewOffset);
        int endWindow = getViewWindowForPosition(endSample + this.viewOffset - 1);

        return endWindow - startWindow + 1;
    }

    /**
     * Returns 0 when no geometry is set or nothing past rangeStart is available. Example: 3200
     * samples available at 320 per window from range start 0 covers windows 0..9, which is 10.
     */
    private int getAvailableWindows(int samplePosition) {
        if (samplePerWindow > 0) {
            int availablePosition = getAvailablePosition(samplePosition);

            if (availablePosition > rangeStart) {
                return getWindowsForRange(rangeStart, availablePosition);
            }
        }

        return 0;
    }

    /**
     * Truncating division: at 320 samples per window, positions 0..319 map to window 0.
     */
    private int getViewWindowForPosition(int position) {
        return (int) (position / samplePerWindow);
    }

    /**
     * Derives only windows not yet derived, so repeated calls do nothing once caught up.
     */
    private void ensureDerivedUpToAvailable() {
        int availableWindows = getAvailableWindows(audioLength - 1);

        for (int window = this.derivedWindowCount ; window < availableWindows ; window++) {
            deriveWindowData(window);
        }
    }

    private void deriveWindowData(int window) {
        // Expects window to equal derivedWindowCount: the start position uses the argument, while
        // the scan span and the stored slot use the counter.
        int position = (int)(window * samplePerWindow) + rangeStart;
        float max = -1, min = 1;

        for (VisualAudioBuffer buffer : buffers) {
            int bufferPosition = position;
            int start = (int)(this.derivedWindowCount * samplePerWindow);
            int end = (int)((this.derivedWindowCount + 1) * samplePerWindow);

            // Reads one window's worth of samples from each buffer and skips positions the buffer
            // has not filled; past available, the position stops advancing.
            for (int i = start; i < end; i++) {
                if (bufferPosition < buffer.available()) {
                    float sample = buffer.getFloat(bufferPosition++);
                    if (sample > max) {
                        max = sample;
                    }
                    if (sample < min) {
                        min = sample;
                    }
                }
            }
        }
        // Peak magnitude over all buffers, capped at 1: samples from -0.7 to 0.4 give 0.7.
        max = Math.max(max, -min);
        max = Math.min(max, 1);

        VisualAudioValue audioVisualValue = new VisualAudioValue(this.derivedWindowCount, max);
        AudioBar audioBar = createAudioBar(audioVisualValue);

        audioBars[this.derivedWindowCount] = audioBar;
        // The bar joins the group as soon as it is derived and gets its colours only on a later
        // display call.
        displayAudioBar(audioBar);
        this.derivedWindowCount++;
    }

    private void displayAudioBar(AudioBar audioBar) {
        Group displayGroup = getGroup();
        displayGroup.getChildren().add(audioBar.getRoot());
    }

    private void clearAudioBars() {
        Group displayGroup = getGroup();
        ObservableList<Node> children = displayGroup.getChildren();
        children.clear();
    }

    private AudioBar createAudioBar(VisualAudioValue value) {
        // level is the bar's top y: peak 0 gives low and peak 1 gives 0.
        double level = low - (value.getTop() * low);
        int startSamplePosition = this.rangeStart + this.viewOffset;

        // Bars sit in view windows, so the range's offset shifts them right: offset 1000 at 320
        // samples per window and block width 4 puts window 2 at x = (3 + 2) * 4 = 20.
        int windowPosition = getViewWindowForPosition(startSamplePosition)
                + value.getWindowPosition();
        double xPosition = windowPosition * this.blockWidth;
        // Eighty percent of the block leaves a gap between neighbouring bars.
        double barWidth = 0.8 * this.blockWidth;

        AudioBar audioBar;

        // Bars reaching hot are split there: a normal part from hot down to bottom and a hot part
        // from the top down to hot.
        if (level > this.hot) {
            Rectangle normalWave = new Rectangle(xPosition, level, barWidth, this.bottom - level);
            audioBar = new NormalAudioBar(normalWave);
        } else {
            Rectangle normalWave = new Rectangle(xPosition, this.hot, barWidth, this.bottom - this.hot);
            Rectangle hotWave = new Rectangle(xPosition, level, barWidth, this.hot - level);
            audioBar = new HotAudioBar(normalWave, hotWave);
        }

        return audioBar;
    }

    /**
     * Largest capacity among the buffers; an empty array gives 0.
     */
    private int calculateLength(VisualAudioBuffer... audioBuffers) {
        int maxCapacity = 0;

        for (VisualAudioBuffer buffer : audioBuffers) {
            int capacity = buffer.capacity();

            if (capacity > maxCapacity) {
                maxCapacity = capacity;
            }
        }

        return maxCapacity;
    }

    /**
     * The least of the requested position and each buffer's available count, clamped into
     * [rangeStart, rangeEnd], so the slowest buffer limits what is shown.
     */
    private int getAvailablePosition(int samplePosition) {
        int availablePosition = samplePosition;

        for (VisualAudioBuffer buffer : buffers) {
            int bufferPosition = buffer.available();

            if (bufferPosition < availablePosition) {
                availablePosition = bufferPosition;
            }
        }

        return Math.min(Math.max(availablePosition, this.rangeStart), this.rangeEnd);
    }
}
