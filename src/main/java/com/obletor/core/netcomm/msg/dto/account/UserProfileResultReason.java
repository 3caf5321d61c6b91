package com.obletor.core.netcomm.msg.dto.account;

/**
 * USER PROFILE RESULT REASON CLASS.
 * This enum provides the list of reasons for failure for user profile requests.
 */
public enum UserProfileResultReason {
	
    /** Failure reason for when the request is not authorized for the subject account. */
    INVALID_ACCOUNT,
    
    /** Failure reason when the username is already taken. */
    USERNAME_TAKEN,
    
    /** Failure reason when the email verification is invalid. */
    INVALID_EMAIL_VERIFICATION,
    
    /** 
     * Failure reason for non-descript or unknown failures. 
     * This reason should only be used when other reasons have been exhausted.
     */
    UNKNOWN_FAILURE;

}
