/*
 * Supplies an empty body for every visit overload of ProjectDtoVisitor, covering the project root,
 * its info and preferences, owner and remote components and tracks, parts, takes, arrangements,
 * members and comments. A concrete visitor extends it and overrides only the overloads it needs,
 * and any element type it leaves alone is passed over without effect.
 */
package com.obletor.core.compare;

import com.obletor.core.dto.comment.CommentDto;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTrackPartDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTrackPartDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerComponentsDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.ProjectDtoVisitor;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;
import com.obletor.core.dto.project.RemoteAudioTrackDto;
import com.obletor.core.dto.project.RemoteComponentsDto;
import com.obletor.core.dto.project.RemoteMidiTrackDto;

/**
 * Declared abstract even though it has no abstract methods, so it serves only as a base and a
 * subclass that overrides nothing records nothing.
 */
public abstract class AbstractProjectDtoVisitor implements ProjectDtoVisitor {
	/**
	 * These bodies make no further calls, so whether a visit leads on to child elements depends on
	 * each DTO's accept method and not on this class.
	 */
	@Override
	public void visit(final AudioProjectDto audioProjectDto) {
	}

	@Override
	public void visit(final ProjectPreferencesDto projectPreferencesDto) {
	}

	@Override
	public void visit(final ProjectInfoDto projectInfoDto) {
	}
	
	@Override
	public void visit(final OwnerComponentsDto ownerComponentDto) {
	}

	@Override
	public void visit(final PartDto partDto) {
	}

	@Override
	public void visit(final OwnerAudioTrackDto ownerAudioTrackDto) {
	}

	@Override
	public void visit(final AudioTrackPartDto audioTrackPartDto) {
	}
	
	@Override
	public void visit(final AudioTakeDto audioTakeDto) {
	}

	@Override
	public void visit(final OwnerMidiTrackDto ownerMidiTrackDto) {
	}

	@Override
	public void visit(final MidiTrackPartDto midiTrackPartDto) {
	}
	
	@Override
	public void visit(final MidiTakeDto midiTakeDto) {
	}

	@Override
	public void visit(final ArrangementDto arrangementDto) {
	}

	/**
	 * Left empty here, and the status visitor also keeps this overload and the owner components
	 * overload empty, so it records nothing for the container itself.
	 */
	@Override
	public void visit(final RemoteComponentsDto remoteComponentsDto) {
	}

	@Override
	public void visit(final RemoteAudioTrackDto remoteAudioTrackDto) {
	}

	@Override
	public void visit(final RemoteMidiTrackDto remoteMidiTrackDto) {
	}

	@Override
	public void visit(final ProjectMemberDto projectMemberDto) {
	}

	@Override
	public void visit(final CommentDto commentDto) {
	}
}
