/*
 * Groups an id-based comparison result into entities present only locally (missing), present on
 * both sides with differing versions (changed), and present only remotely (deleted).
 */
package com.obletor.core.compare;

import com.obletor.core.dto.project.ProjectEntityDto;

import java.util.List;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class ListDiffDto<T extends ProjectEntityDto> {
	@Singular("addMissing")
	private final List<T> missing;
	@Singular("addChanged")
	private final List<T> changed;
	@Singular("addDeleted")
	private final List<T> deleted;
}
