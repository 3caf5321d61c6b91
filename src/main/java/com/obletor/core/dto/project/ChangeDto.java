package com.obletor.core.dto.project;

/**
 * A captured state of a project entity, as recorded in the entity history and sent to peers.
 */
public interface ChangeDto {

    /**
     * Id of the entity whose state this change captures.
     */
    String getId();

    String getProjectId();

    String getName();
}
