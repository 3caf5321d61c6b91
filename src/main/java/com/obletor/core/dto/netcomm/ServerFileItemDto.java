package com.obletor.core.dto.netcomm;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A file held on the server, given by name and URL.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class ServerFileItemDto {

    private final String name;
    private final String url;

}
