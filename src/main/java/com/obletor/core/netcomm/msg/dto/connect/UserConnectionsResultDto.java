/*
 * Wraps a UserConnectionsDto in a RetrieveResultDto. build() hands the filled Builder to the
 * public constructor, which passes it straight on to the base class.
 */
package com.obletor.core.netcomm.msg.dto.connect;

import com.obletor.core.dto.connect.UserConnectionsDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class UserConnectionsResultDto extends RetrieveResultDto<UserConnectionsDto> {

    /**
     * Public, so code that already holds a Builder can also construct the result directly instead
     * of calling build().
     */
    public UserConnectionsResultDto(UserConnectionsResultDto.Builder builder) {
        super(builder);
    }

    public static UserConnectionsResultDto.Builder builder() {
        return new UserConnectionsResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<UserConnectionsResultDto.Builder, UserConnectionsDto> {
        @Override
        protected UserConnectionsResultDto.Builder getThis() {
            return this;
        }
        public UserConnectionsResultDto build() {
            return new UserConnectionsResultDto(this);
        }
    }

}
