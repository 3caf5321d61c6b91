/*
 * Project member entity holding an observable status and username, and visitable as a project
 * component. Every status change is logged, and a change from ACCEPTED back to INVITED also logs
 * the current call stack. setupChangeTracking adds the history listener to the status on top of
 * the base entity's tracking.
 */
package com.obletor.app.model.members;

import com.obletor.app.model.entity.ProjectEntity;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.ui.view.util.ObservableEnum;
import com.obletor.core.dto.project.MemberStatus;

import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProjectMember extends ProjectEntity implements ProjectComponent {

	private final ObservableEnum<MemberStatus> status;
	private final StringProperty username = new SimpleStringProperty();

	public ProjectMember(String id) {
		super(id);

		status = new ObservableEnum<>();
		// Attached in the constructor, so every status change from construction onward is logged,
		// including those made before change tracking exists.
		status.addListener((observable, oldValue, newValue) -> {
			// Log the call stack when the status goes back from ACCEPTED to INVITED
			if(oldValue == MemberStatus.ACCEPTED && newValue == MemberStatus.INVITED) {
				// Each stack frame is rendered on its own tab-indented line.
				String stack = StackWalker.getInstance().walk(
						s -> s.map(f -> "\t" + f.toStackTraceElement().toString()).collect(Collectors.joining("\n")));
				log.info("Project member status changes for userId={} from {} to {} at \n{}", id, oldValue, newValue, stack);
			} else {
				log.info("Project member status changes for userId={} from {} to {}", id, oldValue, newValue);
			}
		});
	}

	public MemberStatus getStatus() {
		return status.getValue();
	}

	public void setStatus(MemberStatus status) {
		this.status.setValue(status);
	}

	public ObservableEnum<MemberStatus> status() {
		return status;
	}
	
	public String getUsername() {
		return username.get();
	}

	public void setUsername(String username) {
		this.username.set(username);
	}

	public StringProperty usernameProperty() {
		return username;
	}
	
	@Override
	public void accept(ProjectVisitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public void setupChangeTracking(HistoryListener listener) {
		super.setupChangeTracking(listener);
		// Only status is added here; this override does not pass username changes to the history
		// listener.
		status.addListener(listener);
	}
}
