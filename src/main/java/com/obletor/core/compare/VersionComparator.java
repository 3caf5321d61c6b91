/*
 * Compares two VersionStatusDto snapshots, treating source as the local side and destination as
 * the remote side, and reports the differences per entity kind in a VersionComparisonDto. Each
 * list is keyed by entity id and sorted into missing, changed and deleted entries by presence and
 * version, while project info is compared by version alone. For project members, the member whose
 * id equals the remote user id is left out of the missing and changed results.
 */
package com.obletor.core.compare;

import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.VersionStatusDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public class VersionComparator {
	public VersionComparisonDto compare(final VersionStatusDto source, final VersionStatusDto destination) {
		final VersionComparisonDto.VersionComparisonDtoBuilder<?, ?> comparison = VersionComparisonDto.builder();
		comparison.localUserId(source.getUserId());
		comparison.remoteUserId(destination.getUserId());
		comparison.audioTrackDifferences(computeDifferences(source.getAudioTrackStatusList(), destination.getAudioTrackStatusList()));
		comparison.midiTrackDifferences(computeDifferences(source.getMidiTrackStatusList(), destination.getMidiTrackStatusList()));
		comparison.audioTrackPartDifferences(computeDifferences(source.getAudioTrackPartStatusList(), destination.getAudioTrackPartStatusList()));
		comparison.midiTrackPartDifferences(computeDifferences(source.getMidiTrackPartStatusList(), destination.getMidiTrackPartStatusList()));
		comparison.partDifferences(computeDifferences(source.getPartStatusList(), destination.getPartStatusList()));
		comparison.audioTakeDifferences(computeDifferences(source.getAudioTakeStatusList(), destination.getAudioTakeStatusList()));
		comparison.midiTakeDifferences(computeDifferences(source.getMidiTakeStatusList(), destination.getMidiTakeStatusList()));
		comparison.arrangementDifferences(computeDifferences(source.getArrangementStatusList(), destination.getArrangementStatusList()));
		comparison.arrangementStepDifferences(computeDifferences(source.getArrangementStepStatusList(), destination.getArrangementStepStatusList()));
		comparison.commentDifferences(computeDifferences(source.getCommentStatusList(), destination.getCommentStatusList()));
		// The filter keeps the remote user's own member entry out of the missing and changed
		// results; that entry can still appear under deleted, because the deleted pass ignores the
		// filter.
		comparison.projectMemberDifferences(computeDifferences(source.getProjectMemberStatusList(), destination.getProjectMemberStatusList(), 
				projectMember -> isMemberSameAsRemoteUser(projectMember, destination)));
		comparison.projectInfoDifferences(computeDifferences(source.getProjectInfoStatus(), destination.getProjectInfoStatus()));
		return comparison.build();
	}

	private boolean isMemberSameAsRemoteUser(final ProjectMemberDto projectMember, final VersionStatusDto remote) {
		final String remoteUserId = remote.getUserId();
		return projectMember.getId().equals(remoteUserId);
	}

	/**
	 * Returns the local project info when the two versions differ, for example 3 against 2, and an
	 * empty Optional when they match.
	 */
	private Optional<ProjectInfoDto> computeDifferences(final ProjectInfoDto localProject,
			final ProjectInfoDto remoteProject) {
		if (localProject.getVersion() != remoteProject.getVersion()) {
			return Optional.of(localProject);
		}
		return Optional.empty();
	}

	private <T extends ProjectEntityDto> ListDiffDto<T> computeDifferences(final List<T> localEntities,
			final List<T> remoteEntities) {
		// A filter that always returns false leaves every local entity eligible.
		return computeDifferences(localEntities, remoteEntities, e -> false);
	}

	/**
	 * Example: local a v2 and b v1 against remote a v1 and c v1 gives changed [a], missing [b] and
	 * deleted [c], and an entity with equal versions on both sides appears nowhere. Entries are
	 * added in HashMap iteration order, not input order.
	 */
	private <T extends ProjectEntityDto> ListDiffDto<T> computeDifferences(final List<T> localEntities,
			final List<T> remoteEntities,
			final Predicate<T> changeFilter) {
		final ListDiffDto.ListDiffDtoBuilder<T, ?, ?> diffBuilder = ListDiffDto.builder();
		final Map<String, T> localMappedEntities = mapEntitiesById(localEntities);
		final Map<String, T> remoteMappedEntities = mapEntitiesById(remoteEntities);
		
		for (final T localEntity : localMappedEntities.values()) {
			// local entities matching the filter are never reported as missing or changed
			if(changeFilter.test(localEntity)) {
				continue;
			}
			
			T remoteEntity = remoteMappedEntities.get(localEntity.getId());
			if (remoteEntity == null) {
				diffBuilder.addMissing(localEntity);
			} else if (remoteEntity.getVersion() != localEntity.getVersion()) {
				diffBuilder.addChanged(localEntity);
			}
		}

		// Reverse pass: anything the remote holds that the local side lacks counts as deleted.
		for (final T remoteEntity : remoteMappedEntities.values()) {
			if (!localMappedEntities.containsKey(remoteEntity.getId())) {
				diffBuilder.addDeleted(remoteEntity);
			}
		}

		return diffBuilder.build();
	}

	/**
	 * Entities sharing an id collapse to one entry, with the later one in the list winning, so a
	 * duplicate id is counted once in the diff.
	 */
	private <T extends ProjectEntityDto> Map<String, T> mapEntitiesById(final List<T> localEntities) {
		final Map<String, T> entities = new HashMap<>();
		for (final T entity : localEntities) {
			entities.put(entity.getId(), entity);
		}
		return entities;
	}
}
