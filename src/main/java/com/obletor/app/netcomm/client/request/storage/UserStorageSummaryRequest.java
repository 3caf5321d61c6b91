/*
 * Defines the client request for a user's storage summary. Unlike the String-typed requests, its
 * first type argument is UserStorageSummaryRequestDto. builder() presets the message name and
 * reply class before build().
 */
package com.obletor.app.netcomm.client.request.storage;

import com.obletor.app.netcomm.client.request.ClientRequest;
import com.obletor.core.dto.netcomm.UserStorageSummaryRequestDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.storage.UserStorageSummaryResultDto;

public class UserStorageSummaryRequest extends ClientRequest<UserStorageSummaryRequestDto, UserStorageSummaryResultDto> {

    public UserStorageSummaryRequest(Builder builder) {
        super(builder);
    }

    /**
     * Presets the USER_STORAGE_SUMMARY_REQUEST enum constant's name as the message type and
     * UserStorageSummaryResultDto as the reply class.
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.USER_STORAGE_SUMMARY_REQUEST.name())
                .resultDtoType(UserStorageSummaryResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<UserStorageSummaryRequestDto, UserStorageSummaryResultDto, Builder> {

        /**
         * Returning this lets inherited setters keep this subclass type, so build() stays
         * reachable in a chain.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public UserStorageSummaryRequest build() {
            return new UserStorageSummaryRequest(this);
        }
    }
}
