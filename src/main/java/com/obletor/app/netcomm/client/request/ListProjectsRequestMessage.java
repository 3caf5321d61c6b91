/*
 * Describes the project listing call: a ListProjectsRequestDto is sent under
 * LIST_PROJECTS_REQUEST, and ClientRequest parses the JSON reply into a ListProjectsResultDto.
 */
package com.obletor.app.netcomm.client.request;

import com.obletor.core.dto.netcomm.ListProjectsRequestDto;
import com.obletor.core.netcomm.msg.ServerMessages;
import com.obletor.core.netcomm.msg.dto.project.ListProjectsResultDto;

public class ListProjectsRequestMessage extends ClientRequest<ListProjectsRequestDto, ListProjectsResultDto> {

    public ListProjectsRequestMessage(Builder builder) {
        super(builder);
    }

    /**
     * Returns a builder with the message type and result class fixed; the caller adds the listing
     * DTO and any callbacks, then calls build().
     */
    public static Builder builder() {
        return new Builder()
                .messageType(ServerMessages.LIST_PROJECTS_REQUEST.name())
                .resultDtoType(ListProjectsResultDto.class);
    }

    public static class Builder extends ClientRequest.Builder<ListProjectsRequestDto, ListProjectsResultDto, Builder> {

        @Override
        protected Builder getThis() {
            return this;
        }

        public ListProjectsRequestMessage build() {
            return new ListProjectsRequestMessage(this);
        }
    }
}
