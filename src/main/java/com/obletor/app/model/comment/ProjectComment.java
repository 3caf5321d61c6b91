/*
 * Base class for comments. It holds the text as an observable property plus the id and type of the
 * entity the comment targets, and it adds text changes to the change tracking that ProjectEntity
 * sets up.
 */
package com.obletor.app.model.comment;

import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.core.dto.comment.CommentType;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class ProjectComment extends ProjectEntity implements ProjectComponent {
    private final StringProperty text = new SimpleStringProperty();
    /**
     * The target fields are plain fields, not properties, so changing them does not notify the
     * history listener.
     */
    private String targetId;
    private CommentType targetType;



    public ProjectComment() {
        super();
    }

    public ProjectComment(String id) {
        super(id);
    }

    public String getText() {
        return text.getValue();
    }

    public void setText(String commentText) {
        text.set(commentText);
    }

    public StringProperty textProperty() {
        return text;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public CommentType getTargetType() {
        return targetType;
    }

    public void setTargetType(CommentType targetType) {
        this.targetType = targetType;
    }

    @Override
    public void setupChangeTracking(HistoryListener historyListener) {
        super.setupChangeTracking(historyListener);
        // The same listener that the base class wires up also watches the text, so each text edit
        // made after tracking starts reaches history.
        text.addListener(historyListener);
    }
}
