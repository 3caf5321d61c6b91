package com.obletor.app.model.part;

import com.obletor.core.dto.project.TimingDto;

import lombok.Builder;
import lombok.Getter;

/**
 * Value object containing the specifications for copying a part.
 *
 * This encapsulates all the parameters needed to create a copy of a part
 * with new timing and name.
 */
@Getter
@Builder
public class PartCopySpec {

    /**
     * The timing configuration for the copied part.
     */
    private final TimingDto timing;

    /**
     * The name for the copied part.
     */
    private final String name;

    /**
     * Whether to copy the share status from the source part.
     */
    private final boolean copyShareStatus;

}
