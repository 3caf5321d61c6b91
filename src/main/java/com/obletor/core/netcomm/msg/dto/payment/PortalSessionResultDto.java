/*
 * Puts a PortalSessionDto, whose only field is a url, in the payload of a RetrieveResultDto, and
 * builds it through the nested self-typed Builder.
 */
package com.obletor.core.netcomm.msg.dto.payment;

import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class PortalSessionResultDto extends RetrieveResultDto<PortalSessionDto> {

    public PortalSessionResultDto(PortalSessionResultDto.Builder builder) {
        super(builder);
    }

    public static PortalSessionResultDto.Builder builder() {
        return new PortalSessionResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<PortalSessionResultDto.Builder, PortalSessionDto> {
        @Override
        protected PortalSessionResultDto.Builder getThis() {
            return this;
        }
        /**
         * Passes the builder itself to the constructor, which forwards it to the base class.
         */
        public PortalSessionResultDto build() {
            return new PortalSessionResultDto(this);
        }
    }

}
