/*
 * Defines the client request that uploads user logs. It carries a UserLogsUploadRequestDto and is
 * typed to receive a UserLogsUploadResultDto under the USER_LOGS_UPLOAD_REQUEST message. builder()
 * returns a Builder with the tag and result class already set, and build() wraps that builder in
 * the request.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.netcomm.UserLogsUploadRequestDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.support.UserLogsUploadResultDto;

public class UserLogsUploadRequestMessage extends ClientRequest<UserLogsUploadRequestDto, UserLogsUploadResultDto> {

    public UserLogsUploadRequestMessage(UserLogsUploadRequestMessage.Builder builder) {
        super(builder);
    }

    /**
     * The message type is taken from the enum constant's name(), and the result class is set as a
     * class token for UserLogsUploadResultDto.
     */
    public static UserLogsUploadRequestMessage.Builder builder(){
        return new UserLogsUploadRequestMessage.Builder()
                .messageType(ServerMessages.USER_LOGS_UPLOAD_REQUEST.name())
                .resultDtoType(UserLogsUploadResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<UserLogsUploadRequestDto,UserLogsUploadResultDto,Builder>{

        public Builder(){}

        /**
         * Needed by the generic base so that chained setters return this Builder, which declares
         * build().
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public UserLogsUploadRequestMessage build(){
            return new UserLogsUploadRequestMessage(this);
        }
    }
}
