/*
 * Holds, in final fields, a take DTO of type TakeDtoT together with its data buffers.
 */
package com.obletor.app.sync;

import com.obletor.core.dto.project.TakeDto;

import java.nio.ByteBuffer;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class CapturedTakeDtoAndBuffers<TakeDtoT extends TakeDto> {

    private final TakeDtoT takeDto;
    private final ByteBuffer[] dataBuffers;

}
