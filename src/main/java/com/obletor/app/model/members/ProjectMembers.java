/*
 * Keeps a project's members keyed by id in an observable map that preserves insertion order.
 * Members are created through ProjectMemberFactory, either new from a musician and status or
 * restored from a DTO, and are then stored; a second member with the same id replaces the first.
 * Readers filter members by status, and the visitor walks the collection and then each member.
 * There are two listener paths: addListener guards against duplicate registration, while view
 * listeners are also recorded so clearViewListeners can detach them all at once.
 */
package com.obletor.app.model.members;

import com.google.inject.Inject;
import com.obletor.app.model.member.ProjectMemberFactory;
import com.obletor.app.model.project.ProjectComponent;
import com.obletor.app.model.project.ProjectVisitor;
import com.obletor.app.musician.Musician;
import com.obletor.core.dto.project.MemberStatus;
import com.obletor.core.dto.project.ProjectMemberDto;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class ProjectMembers implements ProjectComponent {

	private final ProjectMemberFactory projectMemberFactory;
	/**
	 * The LinkedHashMap backing keeps iteration, status queries and visits in insertion order.
	 */
	private final ObservableMap<String, ProjectMember> members = FXCollections.observableMap(new LinkedHashMap<>());

	// Track listeners added by view for proper memory leak prevention
	private final List<MapChangeListener<String, ProjectMember>> viewListeners = new CopyOnWriteArrayList<>();

	@Inject
	public ProjectMembers(ProjectMemberFactory projectMemberFactory) {
		this.projectMemberFactory = projectMemberFactory;
	}

	public List<ProjectMember> getMembers() {
		// Members with NOT_CONNECTED status are left out here and are served by
		// getNotConnectedMembers.
		return getMembersByStatus(MemberStatus.ACCEPTED, MemberStatus.INVITED);
	}

	public List<ProjectMember> getNotConnectedMembers() {
		return getMembersByStatus(MemberStatus.NOT_CONNECTED);
	}

	public void addMember(ProjectMember projectMember) {
		// A put on an existing id replaces the entry, and map listeners see the old member removed
		// and the new one added.
		members.put(projectMember.getId(), projectMember);
	}

	public ProjectMember addMember(ProjectMemberDto projectMemberDto) {
		ProjectMember projectMember = projectMemberFactory.createProjectMember(projectMemberDto);
		addMember(projectMember);
		return projectMember;
	}

	public ProjectMember addMember(Musician musician, MemberStatus status) {
		ProjectMember projectMember = projectMemberFactory.createProjectMember(musician.getId(), status);
		addMember(projectMember);
		return projectMember;
	}

	public ProjectMember getMember(String id) {
		return members.get(id);
	}

	public boolean hasMember(String id) {
		return members.containsKey(id);
	}

	public void deleteMember(String id) {
		members.remove(id);
	}

	public ObservableMap<String, ProjectMember> members() {
		return members;
	}

	@Override
	public void accept(ProjectVisitor visitor) {
		visitor.visit(this);
		for(ProjectMember member : members.values()) {
			member.accept(visitor);
		}
	}

	public void addListener(MapChangeListener<String, ProjectMember> membersListener) {
		// Removing first means a listener passed twice ends up registered only once.
		members.removeListener(membersListener); // Prevent duplicate registration
		members.addListener(membersListener);
	}

	public void removeListener(MapChangeListener<String, ProjectMember> membersListener) {
		members.removeListener(membersListener);
	}

	private List<ProjectMember> getMembersByStatus(MemberStatus... status) {
        return members.values().stream()
                .filter(m -> m.getStatus().isIn(status))
                .collect(Collectors.toList());
	}

	/**
	 * Adds a view listener to observe membership changes.
	 * The listener is tracked for cleanup when the view lifecycle ends.
	 */
	public void addViewListener(MapChangeListener<String, ProjectMember> membersListener) {
		// Unlike addListener, this does not remove first, so the same listener passed twice is
		// registered twice and recorded twice.
		viewListeners.add(membersListener);
		members.addListener(membersListener);
	}

	/**
	 * Removes all view listeners. Should be called when the view lifecycle ends
	 * to prevent memory leaks.
	 */
	public void clearViewListeners() {
		viewListeners.stream().forEach(l -> members.removeListener(l));
		viewListeners.clear();
	}
}
