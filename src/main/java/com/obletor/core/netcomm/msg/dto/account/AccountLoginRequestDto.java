package com.obletor.core.netcomm.msg.dto.account;

import com.obletor.core.dto.account.UserCredentialsDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * ACCOUNT LOGIN REQUEST DATA TRANSFER OBJECT CLASS.
 * This class represents data transfer object of a request to log into an account.
 */
@Getter
@SuperBuilder
public class AccountLoginRequestDto {
    
    /** Identifier of this request uniquely across all requests. */
    private final String requestId;
    
    /** Credentials used to authenticate the request. */
    private final UserCredentialsDto credentials;
    
}
