/*
 * A RetrieveResultDto whose payload type is Void, so the payload can only ever be null. Instances
 * are made through the nested Builder like the other result types.
 */
package com.obletor.core.netcomm.msg.dto.connect;

import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class UserConnectRequestResultDto extends RetrieveResultDto<Void> {

    public UserConnectRequestResultDto(UserConnectRequestResultDto.Builder builder) {
        super(builder);
    }

    public static UserConnectRequestResultDto.Builder builder() {
        return new UserConnectRequestResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<UserConnectRequestResultDto.Builder, Void> {
        @Override
        protected UserConnectRequestResultDto.Builder getThis() {
            // Gives the base builder its concrete subtype, so chained calls keep this Builder's
            // type.
            return this;
        }
        public UserConnectRequestResultDto build() {
            return new UserConnectRequestResultDto(this);
        }
    }

}
