/*
 * Abstract root of every entity, holding id, name, timestamp, version and archived flag, all
 * immutable once built.
 */
package com.obletor.core.dto.project;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public abstract class EntityDto {

    private final String id;
    private final String name;
    private final long timestamp;
    private final int version;
    private final boolean archived;
}
