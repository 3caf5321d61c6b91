/*
 * Carries one url string, set once through the Lombok builder.
 */
package com.obletor.core.netcomm.msg.dto.payment;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class PortalSessionDto {

    private final String url;

}
