/*
 * Mixes metronome clicks into output mix buffers. configureClickTrackPart creates one
 * ClickTrackPart per part id from the current left and right channel names and the shared
 * countOffMeasures property. playClickAudio and playCountOffAudio look up that part by the
 * location's part id. For each requested channel that maps to an output, they add attenuated click
 * samples into that channel's mix. Channel names must be set before a part is configured, because
 * each part keeps the names it was created with.
 */
package com.obletor.app.audio.click;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioDefaults;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.common.ClickOutputBuffer;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.audio.common.OutputMixBuffer;
import com.obletor.app.audio.sequencer.PartLocation;
import com.obletor.app.audio.util.Attenuator;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.ProjectPreferences;
import com.obletor.core.util.OptionalAtomicReference;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

@Singleton
public class ClickTonePlayer {
    /**
     * Keyed by part id; filled by configureClickTrackPart and emptied by clearProject.
     */
    private final Map<String, ClickTrackPart> clickTrackParts = new ConcurrentHashMap<>();

    /**
     * Passed to Attenuator for every mixed sample; starts at 100.
     */
    private final IntegerProperty level = new SimpleIntegerProperty(100);
    /**
     * Bound by every ClickTrackPart, so changing it rebuilds the count-off buffers of every
     * configured part.
     */
    private final IntegerProperty countOffMeasures = new SimpleIntegerProperty(1);
    private final BooleanProperty clickEnabled = new SimpleBooleanProperty(true);
    private final AudioDefaults audioDefaults;
    /**
     * Empty until setProjectPreferences; while it is empty, enabled changes are not persisted.
     */
    private final OptionalAtomicReference<ProjectPreferences> projectPreferences = OptionalAtomicReference.empty();
    private String leftChannel;
    private String rightChannel;

    @Inject
    public ClickTonePlayer(AudioDefaults audioDefaults) {
        this.audioDefaults = audioDefaults;
        // Writes each change of the enabled flag to the current preferences, if any are set.
        clickEnabled.addListener((ob, ov, nv) -> projectPreferences.ifPresent(p -> p.setClickToneEnabled(nv)));
    }

    public void playCountOffAudio(ChannelMapper channelMapper, Set<String> channelNames, PartLocation partLocation) {
        String partId = partLocation.getPartId();
        // The part must already be configured through configureClickTrackPart; the lookup gives
        // null for an unknown id.
        ClickTrackPart clickTrackPart = clickTrackParts.get(partId);
        for (String channelName : channelNames) {
            // Channel names with no mapped output are skipped.
            OutputChannel outputChannel = channelMapper.getOutput(channelName);
            if (outputChannel != null) {
                // Only the part's left and right channel names have buffers; other names return
                // null and are skipped.
                ClickOutputBuffer clickToneAudioBuffer = clickTrackPart.getCountOffAudioBuffer(channelName);
                if (clickToneAudioBuffer != null)
                    processClickAudio(clickToneAudioBuffer, outputChannel, partLocation);
            }
        }
    }

    public void playClickAudio(ChannelMapper channelMapper, Set<String> channelNames, PartLocation partLocation) {
        String partId = partLocation.getPartId();
        // Same lookup as the count-off path, but this one reads the main click buffers.
        ClickTrackPart clickTrackPart = clickTrackParts.get(partId);
        for (String channelName : channelNames) {
            OutputChannel outputChannel = channelMapper.getOutput(channelName);
            if (outputChannel != null) {
                ClickOutputBuffer clickToneAudioBuffer = clickTrackPart.getClickToneAudioBuffer(channelName);
                if (clickToneAudioBuffer != null)
                    processClickAudio(clickToneAudioBuffer, outputChannel, partLocation);
            }
        }
    }

    private void processClickAudio(ClickOutputBuffer audioBuffer, OutputChannel outputChannel, PartLocation partLocation) {
        // ClickToneAudioBuffer always reports audio, so for it this check always passes.
        if (audioBuffer.hasAudio())
            mixOutput(audioBuffer, outputChannel, partLocation);
    }

    private void mixOutput(ClickOutputBuffer audioBuffer, OutputChannel outputChannel, PartLocation partLocation) {
        // Reads playLength consecutive samples starting at the part position and adds them into
        // mix from index 0. For example, position 44100 and length 512 add samples 44100 to 44611
        // into mix 0 to 511. Adding, not assigning, keeps what other sources already wrote to the
        // mix.
        int samplePosition = partLocation.getPosition();
        int playLength = partLocation.getLength();
        OutputMixBuffer mixBuffer = outputChannel.getMixBuffer();
        float[] mix = mixBuffer.getMix();
        for (int i = 0; i < playLength; i++)
            mix[i] += Attenuator.attenuate(audioBuffer.getSample(samplePosition++), level.get());
    }

    /**
     * Affects only parts configured afterwards; existing ClickTrackParts keep the names they were
     * built with.
     */
    public void setChannels(String left, String right) {
        this.leftChannel = left;
        this.rightChannel = right;
    }

    public void setLevel(int level) {
        this.level.set(level);
    }

    public ReadOnlyIntegerProperty level() {
        return level;
    }

    public BooleanProperty clickEnabled() {
        return clickEnabled;
    }

    public void setupDefaultOutputChannels() {
        // Asks AudioDefaults for outputs 0 and 1 under "2" and uses them as the left and right
        // channels.
        String left = audioDefaults.getDefaultOutput("2", 0);
        String right = audioDefaults.getDefaultOutput("2", 1);
        setChannels(left, right);
    }

    public boolean isEnabled() {
        return clickEnabled.get();
    }

    public void setEnabled(boolean muted) {
        // The argument is stored unchanged as the enabled flag, so true turns clicks on.
        this.clickEnabled.set(muted);
    }

    public void setProjectPreferences(ProjectPreferences projectPreferences) {
        // Stores the preferences and then loads the enabled flag from them; the listener then
        // writes that same value back.
        this.projectPreferences.set(projectPreferences);
        this.projectPreferences.ifPresent(p -> clickEnabled.set(p.getClickToneEnabled()));
    }

    public void clearProject() {
        // With every part dropped, each part must be configured again before it can play.
        projectPreferences.clear();
        clickTrackParts.clear();
    }

    public void configureClickTrackPart(Part part) {
        // Binds to the part's timing and the shared count-off measures, and replaces any earlier
        // entry for the same id.
        ClickTrackPart clickTrackPart = new ClickTrackPart(part.timingProperty(), countOffMeasures, leftChannel, rightChannel);
        clickTrackParts.put(part.getId(), clickTrackPart);
    }

    public IntegerProperty countOffMeasures() {
        return countOffMeasures;
    }
}
