/*
 * Holds a UserMessagesDto as the payload of a RetrieveResultDto. It is created by calling
 * builder(), then the base builder's methods, then build().
 */
package com.obletor.core.netcomm.msg.dto.message;

import com.obletor.core.dto.message.UserMessagesDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class UserMessagesSyncResultDto extends RetrieveResultDto<UserMessagesDto> {

    /**
     * The builder is handed on unchanged, since this class adds no fields of its own.
     */
    public UserMessagesSyncResultDto(UserMessagesSyncResultDto.Builder builder) {
        super(builder);
    }

    public static UserMessagesSyncResultDto.Builder builder() {
        return new UserMessagesSyncResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<UserMessagesSyncResultDto.Builder, UserMessagesDto> {
        @Override
        protected UserMessagesSyncResultDto.Builder getThis() {
            return this;
        }
        public UserMessagesSyncResultDto build() {
            return new UserMessagesSyncResultDto(this);
        }
    }

}
