/*
 * Version 1 preferences: a part id, a click tone switch and a TimingDto; this class does not
 * extend ProjectEntityDto.
 */
package com.obletor.core.dto.compat.version1;

import com.obletor.core.dto.project.TimingDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class ProjectPreferencesDtoV1 {

    private final String partId;
    private final boolean clickToneEnabled;
    private final TimingDto timing;
}
