/*
 * Collects a version snapshot while visiting project DTOs: each overridden visit hands the visited
 * element to a shared VersionStatusDto builder, and getOwnerVersionStatus builds the result. The
 * user id is fixed at construction, so one instance describes one user's view. Owner and remote
 * tracks of the same kind go into the same track list, so an owner snapshot and a remote snapshot
 * can be compared list by list. Visits this class does not override, such as those for the project
 * root, preferences and the component containers, add nothing.
 */
package com.obletor.core.compare;

import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.RemoteAudioTrackDto;
import com.obletor.core.dto.project.RemoteMidiTrackDto;
import com.obletor.core.dto.project.VersionStatusDto;

public class ProjectDtoVersionStatusVisitor extends AbstractProjectDtoVisitor {
	/**
	 * Shared by all visit methods; each add call appends one element to the builder's lists, so
	 * visiting the same element twice adds it twice.
	 */
	private final VersionStatusDto.VersionStatusDtoBuilder<?, ?> versionStatusBuilder = VersionStatusDto.builder();
	
	public ProjectDtoVersionStatusVisitor(final String userId) {
		this.versionStatusBuilder.userId(userId);
	}

	@Override
	public void visit(final ProjectInfoDto projectInfoDto) {
		// Overwrites rather than appends, so only the last project info visited is kept.
		this.versionStatusBuilder.projectInfoStatus(projectInfoDto);
	}
	
	@Override
	public void visit(final PartDto partDto) {
		this.versionStatusBuilder.addPartStatus(partDto);
	}
	
	@Override
	public void visit(final OwnerAudioTrackDto ownerAudioTrackDto) {
		this.versionStatusBuilder.addAudioTrackStatus(ownerAudioTrackDto);
	}
	
	@Override
	public void visit(final AudioTrackPartDto audioTrackPartDto) {
		this.versionStatusBuilder.addAudioTrackPartStatus(audioTrackPartDto);
	}
	
	@Override
	public void visit(final AudioTakeDto audioTakeDto) {
		this.versionStatusBuilder.addAudioTakeStatus(audioTakeDto);
	}
	
	@Override
	public void visit(final OwnerMidiTrackDto ownerMidiTrackDto) {
		this.versionStatusBuilder.addMidiTrackStatus(ownerMidiTrackDto);
	}
	
	@Override
	public void visit(final MidiTrackPartDto midiTrackPartDto) {
		this.versionStatusBuilder.addMidiTrackPartStatus(midiTrackPartDto);
	}
	
	@Override
	public void visit(final MidiTakeDto midiTakeDto) {
		this.versionStatusBuilder.addMidiTakeStatus(midiTakeDto);
	}

	@Override
	public void visit(final ArrangementDto arrangementDto) {
		this.versionStatusBuilder.addArrangementStatus(arrangementDto);
	}
	
	@Override
	public void visit(final RemoteAudioTrackDto remoteAudioTrackDto) {
		// Goes into the same list as owner audio tracks, so the comparator matches remote and
		// owner tracks by id.
		this.versionStatusBuilder.addAudioTrackStatus(remoteAudioTrackDto);
	}
	
	@Override
	public void visit(final RemoteMidiTrackDto remoteMidiTrackDto) {
		this.versionStatusBuilder.addMidiTrackStatus(remoteMidiTrackDto);
	}
	
	@Override
	public void visit(final ProjectMemberDto projectMemberDto) {
		this.versionStatusBuilder.addProjectMemberStatus(projectMemberDto);
	}
	
	@Override
	public void visit(final CommentDto commentDto) {
		this.versionStatusBuilder.addCommentStatus(commentDto);
	}
	
	public VersionStatusDto getOwnerVersionStatus() {
		return this.versionStatusBuilder.build();
	}
}
