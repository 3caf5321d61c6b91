/*
 * Carries a ProjectRestoreSummaryDto as the payload of a RetrieveResultDto. The nested Builder
 * adds only the self-reference and the final build step.
 */
package com.obletor.core.netcomm.msg.dto.project;

import com.obletor.core.dto.netcomm.ProjectRestoreSummaryDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class ProjectRestoreResultDto extends RetrieveResultDto<ProjectRestoreSummaryDto> {

    public ProjectRestoreResultDto(ProjectRestoreResultDto.Builder builder) {
        super(builder);
    }

    public static ProjectRestoreResultDto.Builder builder() {
        return new ProjectRestoreResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<ProjectRestoreResultDto.Builder, ProjectRestoreSummaryDto> {
        @Override
        protected ProjectRestoreResultDto.Builder getThis() {
            return this;
        }
        /**
         * Each call creates a new result from this builder by way of the public constructor.
         */
        public ProjectRestoreResultDto build() {
            return new ProjectRestoreResultDto(this);
        }
    }

}
