package com.obletor.app.model.entity;

/**
 * Base class for entities that belong to a project, recording the project and the user who owns them.
 */
public abstract class ProjectEntity extends Entity {
    /**
     * Neither constructor sets these two fields, so both stay null until their setters are called.
     */
    private String ownerId;
    private String projectId;

    public ProjectEntity() {
    }

    public ProjectEntity(String id) {
        super(id);
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
