/*
 * Map of connections; nothing here ties the map keys to each entry's userId.
 */
package com.obletor.core.dto.connect;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class UserConnectionsDto {

    private final Map<String, UserConnectionDto> connections;

}
