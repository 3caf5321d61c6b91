package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A media item by id and URL; Lombok generates getETag() for the eTag field.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ServerMediaItemDto {

    private final String id;
    private final String url;
    private final String eTag;

}
