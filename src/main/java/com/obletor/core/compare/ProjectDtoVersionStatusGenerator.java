/*
 * Builds a VersionStatusDto for one user by running a fresh ProjectDtoVersionStatusVisitor over
 * the project info, then over either the owner's components or that user's remote components, then
 * over every project member, and returns what the visitor collected. Each call makes its own
 * visitor, so no state carries over between calls.
 */
package com.obletor.core.compare;

import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.VersionStatusDto;

public class ProjectDtoVersionStatusGenerator {
	public VersionStatusDto calculateOwnerStatus(final String userId, final AudioProjectDto ownerAudioProject) {
		final ProjectDtoVersionStatusVisitor visitor = new ProjectDtoVersionStatusVisitor(userId);
		ownerAudioProject.getProjectInfo().accept(visitor);
		ownerAudioProject.getOwner().accept(visitor);
		acceptMembers(ownerAudioProject, visitor);
		
		return visitor.getOwnerVersionStatus();
	}
	
	/**
	 * Differs from the owner case only in which components are visited; the result still comes
	 * from getOwnerVersionStatus, which builds whatever was collected.
	 */
	public VersionStatusDto calculateRemoteStatus(final String userId, final AudioProjectDto ownerAudioProject) {
		final ProjectDtoVersionStatusVisitor visitor = new ProjectDtoVersionStatusVisitor(userId);
		ownerAudioProject.getProjectInfo().accept(visitor);
		ownerAudioProject.getRemote(userId).accept(visitor);
		acceptMembers(ownerAudioProject, visitor);
		
		return visitor.getOwnerVersionStatus();
	}

	private void acceptMembers(final AudioProjectDto ownerAudioProject, final ProjectDtoVersionStatusVisitor visitor) {
		for (final ProjectMemberDto projectMemberDto : ownerAudioProject.getMembers()) {
			projectMemberDto.accept(visitor);
		}
	}
}
