/*
 * Project-level entity that holds save and open bookkeeping: data format version, save timestamp
 * and version, and open timestamp. Its project id is its own entity id, and visitors receive it as
 * a single node.
 */
package com.obletor.app.model.project;

import com.obletor.app.model.entity.ProjectEntity;

public class ProjectInfo extends ProjectEntity implements ProjectComponent {

    private int dataFormatVersion;
    private long saveTimestamp;
    private int saveVersion;
    private long openTimestamp;

    public ProjectInfo() {
    }

    /**
     * Used when the id is already known, as when restoring from a DTO.
     */
    public ProjectInfo(String guid) {
        super(guid);
    }

    @Override
    public void accept(ProjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Always throws, because the project id is derived from the entity id and cannot be set
     * separately.
     */
    @Override
    @Deprecated
    public void setProjectId(String projectId) {
        throw new UnsupportedOperationException("Cannot change the projectId of project info");
    }

    @Override
    public String getProjectId() {
        return getId();
    }

    public int getDataFormatVersion() {
        return dataFormatVersion;
    }

    public void setDataFormatVersion(int dataFormatVersion) {
        this.dataFormatVersion = dataFormatVersion;
    }

    public long getSaveTimestamp() {
        return saveTimestamp;
    }

    public void setSaveTimestamp(long timestamp) {
        this.saveTimestamp = timestamp;
    }

    public int getSaveVersion() {
        return saveVersion;
    }

    public void setSaveVersion(int version) {
        this.saveVersion = version;
    }

    public void setOpenTimestamp(long timestamp) {
        this.openTimestamp = timestamp;
    }

    public long getOpenTimestamp() {
        return this.openTimestamp;
    }
}
