/*
 * Per-project settings: the selected part's id, whether the click tone is on, and the default
 * timing.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectPreferencesDto {

    private final String currentPartId;
    private final boolean clickToneEnabled;
    private final TimingDto defaultTiming;
}
