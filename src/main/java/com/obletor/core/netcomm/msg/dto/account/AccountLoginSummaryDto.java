package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.dto.netcomm.SessionDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * ACCOUNT LOGIN SUMMARY DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of the details of an accepted account log in request.
 */
@Getter
@SuperBuilder
public class AccountLoginSummaryDto {
    
    /** Identifier of this request uniquely across all requests. */
    private final String requestId;
    
    /** User session of the accepted log in request. */
    private final SessionDto session;
    
    /** Secret key to be used for all requests of this user. */
    private final String secretKey;
    
}
