/*
 * Immutable token value with its own token id, tagged with a request id.
 */
package com.obletor.core.dto.account;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class VerificationTokenDto {

    private final String requestId;
    private final String tokenId;
    private final String tokenValue;

}
