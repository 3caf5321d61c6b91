/*
 * Per-project settings: the current part id, whether the click tone is on, and an optional timing
 * that falls back to a shared default.
 */
package com.obletor.app.model.project;

import com.obletor.core.dto.project.TimingDto;

import java.util.Optional;

public class ProjectPreferences implements ProjectComponent {

    private static final TimingDto DEFAULT_TIMING = TimingDto.build(120, 4, 2);

    private String partId;
    private boolean clickToneEnabled;
    private TimingDto timing; // optional

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
    }

    public void setCurrentPartId(String partId) {
        this.partId = partId;
    }

    public String getCurrentPartId() {
        return partId;
    }

    /**
     * Empty when no current part has been set.
     */
    public Optional<String> getCurrentPartIdOptionally() {
        return Optional.ofNullable(partId);
    }

    public boolean getClickToneEnabled() {
        return clickToneEnabled;
    }

    public void setClickToneEnabled(boolean clickToneEnabled) {
        this.clickToneEnabled = clickToneEnabled;
    }

    /**
     * Returns DEFAULT_TIMING while no timing is set. Setting null brings the default back.
     */
    public TimingDto getTiming() {
        return timing == null ? DEFAULT_TIMING : timing;
    }

    public void setTiming(TimingDto timing) {
        this.timing = timing;
    }
}
