/*
 * Returns a List of ProjectInfoDto as the payload of a RetrieveResultDto, so one result carries a
 * whole list rather than a single dto.
 */
package com.obletor.core.netcomm.msg.dto.project;

import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

import java.util.List;

public class ListProjectsResultDto extends RetrieveResultDto<List<ProjectInfoDto>> {

    public ListProjectsResultDto(ListProjectsResultDto.Builder builder) {
        super(builder);
    }

    public static ListProjectsResultDto.Builder builder() {
        return new ListProjectsResultDto.Builder();
    }

    /**
     * The list type is the second type argument, which fixes the payload type that the base
     * builder accepts for this result.
     */
    public static class Builder extends RetrieveResultDto.Builder<ListProjectsResultDto.Builder, List<ProjectInfoDto>> {
        @Override
        protected ListProjectsResultDto.Builder getThis() {
            return this;
        }
        public ListProjectsResultDto build() {
            return new ListProjectsResultDto(this);
        }
    }

}
