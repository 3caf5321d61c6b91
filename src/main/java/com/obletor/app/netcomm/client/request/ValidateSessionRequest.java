/*
 * Builds a VALIDATE_SESSION request that carries a SessionDto and expects a
 * ValidateSessionResultDto. builder() presets the tag and the result class. Callers attach the
 * session through inherited setters and then call build().
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.netcomm.SessionDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.account.ValidateSessionResultDto;

public class ValidateSessionRequest extends ClientRequest<SessionDto, ValidateSessionResultDto>{

    public ValidateSessionRequest(Builder builder) {
        super(builder);
    }

    /**
     * The message type string is the enum constant's name(), and the result class names the reply
     * type.
     */
    public static Builder builder(){
        return new Builder().resultDtoType(ValidateSessionResultDto.class)
                .messageType(ServerMessages.VALIDATE_SESSION.name());
    }

    public static class Builder
            extends ClientRequest.Builder<SessionDto, ValidateSessionResultDto, Builder>{

        public Builder(){}

        @Override
        protected Builder getThis() {
            return this;
        }

        /**
         * Creates the request from this builder's current settings by way of the ClientRequest
         * constructor.
         */
        public ValidateSessionRequest build() {
            return new ValidateSessionRequest(this);
        }
    }
}
