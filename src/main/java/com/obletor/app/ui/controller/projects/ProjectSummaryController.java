/*
 * Backs one project row. setProjectInfo fills the name and local save-time labels and keeps the
 * ProjectInfo, which onClick passes along with the mouse event to the handler set through
 * setOnClickHandler.
 */
package com.obletor.app.ui.controller.projects;

import com.obletor.app.model.project.ProjectInfo;
import com.obletor.core.util.DateTimeUtil;

import java.util.function.BiConsumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class ProjectSummaryController {

	@FXML
	private Label projectName;
	
	@FXML
	private Label saveTime;
	
	private BiConsumer<MouseEvent, ProjectInfo> clickHandler;
	
	private ProjectInfo projectInfo;
	
	public void setProjectInfo(ProjectInfo projectInfo) {
		this.projectInfo = projectInfo;
		projectName.setText(projectInfo.getName());
		saveTime.setText(DateTimeUtil.getLocalDateTime(projectInfo.getSaveTimestamp()));
	}
	
	public void setOnClickHandler(BiConsumer<MouseEvent, ProjectInfo> eventHandler) {
		this.clickHandler = eventHandler;
	}
	
	/**
	 * Both setProjectInfo and setOnClickHandler must have run before a click arrives.
	 */
	@FXML
	public void onClick(MouseEvent mouseEvent) {
		clickHandler.accept(mouseEvent, projectInfo);
	}
	
}
