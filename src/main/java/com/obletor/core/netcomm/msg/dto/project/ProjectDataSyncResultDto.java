/*
 * Carries a ProjectDataSyncSummaryDto payload in a RetrieveResultDto. Instances come from
 * builder() followed by build(), and the constructor forwards the builder to the base class.
 */
package com.obletor.core.netcomm.msg.dto.project;

import com.obletor.core.dto.netcomm.ProjectDataSyncSummaryDto;
import com.obletor.core.netcomm.msg.dto.common.RetrieveResultDto;

public class ProjectDataSyncResultDto extends RetrieveResultDto<ProjectDataSyncSummaryDto> {

    public ProjectDataSyncResultDto(ProjectDataSyncResultDto.Builder builder) {
        super(builder);
    }

    public static ProjectDataSyncResultDto.Builder builder() {
        return new ProjectDataSyncResultDto.Builder();
    }

    public static class Builder extends RetrieveResultDto.Builder<ProjectDataSyncResultDto.Builder, ProjectDataSyncSummaryDto> {
        @Override
        protected ProjectDataSyncResultDto.Builder getThis() {
            // Returns this so that chained base-builder calls give back this Builder, not the
            // generic base type.
            return this;
        }
        public ProjectDataSyncResultDto build() {
            return new ProjectDataSyncResultDto(this);
        }
    }

}
