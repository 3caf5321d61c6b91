/*
 * Constructs a ProjectMember for a given id on behalf of ProjectMemberFactory.
 */
package com.obletor.app.model.member;

import com.google.inject.Singleton;
import com.obletor.app.model.members.ProjectMember;

@Singleton
public class ProjectMemberInjectory {
	public ProjectMember createProjectMember(String id) {
		return new ProjectMember(id);
	}
}
