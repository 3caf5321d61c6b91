/*
 * Pairs a captured ChangeDto with its change type and optional raw data buffers. The buffer array
 * is stored and returned as given, without copying.
 */
package com.obletor.app.model.history;

import com.obletor.core.dto.project.ChangeDto;

import java.nio.ByteBuffer;

/**
 * A captured change of an entity, held as data objects.
 */
public class EntityChange {
    /**
     * Shared empty array used when no buffers are passed, so getDataBuffers does not return null
     * on that path.
     */
    private static final ByteBuffer[] NO_BUFFERS = new ByteBuffer[0];
    private final ChangeType type;
    private final ChangeDto dto;
    private final ByteBuffer[] dataBuffers;

    public EntityChange(ChangeDto changeDto, ChangeType changeType) {
        this(changeDto, changeType, NO_BUFFERS);
    }

    public EntityChange(ChangeDto changeDto, ChangeType changeType, ByteBuffer[] buffers) {
        this.dto = changeDto;
        this.type = changeType;
        this.dataBuffers = buffers;
    }

    @SuppressWarnings("unchecked")
    public <T extends ChangeDto> T getDto() {
        return (T) dto;
    }

    public ChangeType getChangeType() {
        return type;
    }

    public ByteBuffer[] getDataBuffers() {
        return dataBuffers;
    }
}
