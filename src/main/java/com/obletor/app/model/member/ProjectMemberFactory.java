/*
 * Builds ProjectMember instances, either as new members of the current project or rebuilt from
 * saved DTO state. For a new member it asks the injectory for the object, copies the name of the
 * musician returned by MusicianService, sets the status, and runs the inherited
 * initializeNewEntity. It then records a create entry in EntityHistory from a snapshot and only
 * after that attaches change tracking. Members rebuilt from a DTO get their fields from
 * SaveStateRestore and receive no history entry or tracking listener here.
 */
package com.obletor.app.model.member;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.model.entity.EntityFactory;
import com.obletor.app.model.history.EntityHistory;
import com.obletor.app.model.history.HistoryListener;
import com.obletor.app.model.history.OwnerEntityHistoryListener;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.project.ProjectContext;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.core.dto.project.ChangeDto;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.util.SystemTime;

@Singleton
public class ProjectMemberFactory extends EntityFactory<ProjectMember> {

	private final ProjectMemberInjectory projectMemberInjectory;
	private final EntityHistory history;
	private final MusicianService musicianService;

	/**
	 * This singleton owns these snapshot and restore helpers, creating them itself rather than
	 * receiving them by injection.
	 */
	private final SaveStateCapture save = new SaveStateCapture();
	private final SaveStateRestore restore = new SaveStateRestore();

	@Inject
	public ProjectMemberFactory(ProjectMemberInjectory projectMemberInjectory, EntityHistory entityHistory,
			MusicianService musicianService, ProjectContext projectContext, ProfileControl profileControl,
			SystemTime systemTime) {
		super(projectContext, profileControl, systemTime);
		this.projectMemberInjectory = projectMemberInjectory;
		this.history = entityHistory;
		this.musicianService = musicianService;
	}

	public ProjectMember createProjectMember(String musicianId, MemberStatus status) {
		ProjectMember projectMember = projectMemberInjectory.createProjectMember(musicianId);

		Musician musician = musicianService.getMusician(musicianId);
		projectMember.setName(musician.getName());

		projectMember.setStatus(status);
		initializeNewEntity(projectMember);
		captureCreate(projectMember);
		// Tracking is attached last, so the name and status set above reach the history only
		// through the create snapshot and not as separate change entries.
		setupTrackingHistory(projectMember);

		return projectMember;
	}

	public ProjectMember createProjectMember(ProjectMemberDto memberDto) {
		String memberId = memberDto.getId();
		ProjectMember projectMember = projectMemberInjectory.createProjectMember(memberId);
		restore.apply(memberDto, projectMember);
		return projectMember;
	}

	private void captureCreate(ProjectMember projectMember) {
		ChangeDto dto = save.capture(projectMember);
		history.captureCreateHistory(dto);
	}

	private void setupTrackingHistory(ProjectMember member) {
		// The listener is given a function that, applied to a capture object, snapshots this same
		// member.
		HistoryListener historyListener = new OwnerEntityHistoryListener(member, history, s -> s.capture(member));
		member.setupChangeTracking(historyListener);
	}
}
