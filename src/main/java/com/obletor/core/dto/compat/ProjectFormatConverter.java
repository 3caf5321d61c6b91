/*
 * Turns stored project JSON into the current `AudioProjectDto`. Format 8 is parsed directly.
 * Formats 1 to 7 are parsed into their own version types and then pass through a chain of
 * `convert` overloads: each step upgrades by one version and hands the result to the next, ending
 * at the V7 to V8 step. Most steps copy the whole object into the next version's type through a
 * Gson round trip, patch the fields whose shape changed, and stamp `dataFormatVersion`. The user
 * id given to the constructor is only read in the V4 to V5 step, where takes are split between the
 * owner and each remote member.
 */
package com.obletor.core.dto.compat;

import com.google.gson.Gson;
import com.obletor.core.dto.compat.version1.AudioProjectDtoV1;
import com.obletor.core.dto.compat.version1.AudioTrackPartDtoV1;
import com.obletor.core.dto.compat.version1.MixdownDtoV1;
import com.obletor.core.dto.compat.version1.OwnerAudioTrackDtoV1;
import com.obletor.core.dto.compat.version1.PartDtoV1;
import com.obletor.core.dto.compat.version1.ProjectPreferencesDtoV1;
import com.obletor.core.dto.compat.version1.RemoteAudioTrackDtoV1;
import com.obletor.core.dto.compat.version2.AudioProjectDtoV2;
import com.obletor.core.dto.compat.version2.AudioProjectDtoV2.AudioProjectDtoV2Builder;
import com.obletor.core.dto.compat.version3.AudioProjectDtoV3;
import com.obletor.core.dto.compat.version3.MidiTrackPartDtoV3;
import com.obletor.core.dto.compat.version3.OwnerMidiTrackDtoV3;
import com.obletor.core.dto.compat.version4.AudioProjectDtoV4;
import com.obletor.core.dto.compat.version4.AudioProjectDtoV4.AudioProjectDtoV4Builder;
import com.obletor.core.dto.compat.version5.AudioProjectDtoV5;
import com.obletor.core.dto.compat.version5.AudioProjectDtoV5.AudioProjectDtoV5Builder;
import com.obletor.core.dto.compat.version5.AudioTrackPartDtoV5;
import com.obletor.core.dto.compat.version5.MidiTrackPartDtoV5;
import com.obletor.core.dto.compat.version5.OwnerComponentsDtoV5;
import com.obletor.core.dto.compat.version5.OwnerComponentsDtoV5.OwnerComponentsDtoV5Builder;
import com.obletor.core.dto.compat.version5.RemoteComponentsDtoV5;
import com.obletor.core.dto.compat.version5.RemoteComponentsDtoV5.RemoteComponentsDtoV5Builder;
import com.obletor.core.dto.compat.version6.AudioProjectDtoV6;
import com.obletor.core.dto.compat.version6.AudioProjectDtoV6.AudioProjectDtoV6Builder;
import com.obletor.core.dto.compat.version6.AudioTakeDtoV6;
import com.obletor.core.dto.compat.version6.MidiTakeDtoV6;
import com.obletor.core.dto.compat.version7.AudioProjectDtoV7;
import com.obletor.core.dto.compat.version7.AudioProjectDtoV7.AudioProjectDtoV7Builder;
import com.obletor.core.dto.compat.version7.OwnerComponentsDtoV7;
import com.obletor.core.dto.compat.version7.RemoteComponentsDtoV7;
import com.obletor.core.dto.project.ArrangementDto;
import com.obletor.core.dto.project.ArrangementDto.ArrangementDtoBuilder;
import com.obletor.core.dto.project.ArrangementStepDto;
import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.dto.project.AudioProjectDto.AudioProjectDtoBuilder;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.OwnerAudioTrackDto;
import com.obletor.core.dto.project.OwnerAudioTrackPartDto;
import com.obletor.core.dto.project.OwnerMidiTrackDto;
import com.obletor.core.dto.project.OwnerMidiTrackPartDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.PositionedEntityDto;
import com.obletor.core.dto.project.ProjectEntityDto;
import com.obletor.core.dto.project.ProjectInfoDto;
import com.obletor.core.dto.project.ProjectMemberDto;
import com.obletor.core.dto.project.ProjectPreferencesDto;
import com.obletor.core.dto.project.RemoteAudioTrackDto;
import com.obletor.core.dto.project.RemoteMidiTrackDto;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class ProjectFormatConverter {

	/**
	 * Stamped into `projectInfo` by the final V7 to V8 step. Version 8 itself is not accepted by
	 * the legacy entry point.
	 */
	public static final int PROJECT_FORMAT_LATEST_VERSION = 8;
	/**
	 * One shared instance serves for parsing input and for every `copyByJson` round trip. Gson
	 * instances can be shared across threads.
	 */
	private static final Gson GSON = new Gson();
	/**
	 * Compared in the V4 to V5 step against each take's owner id. A match puts the take in the
	 * owner components; any other id puts it in that member's remote components.
	 */
	private final String currentUserId;
	
	public ProjectFormatConverter(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	/**
	 * Wraps the string in a `StringReader` and delegates, so both overloads parse the same way.
	 */
	public AudioProjectDto getProjectDtoFromJson(String json) {
		return getProjectDtoFromJson(new StringReader(json));
	}
	
	/**
	 * Parses straight into the current DTO with no upgrade step, and does not check the
	 * `dataFormatVersion` found in the JSON.
	 */
	public AudioProjectDto getProjectDtoFromJson(Reader jsonReader) {
		AudioProjectDto dtoVersion8 = GSON.fromJson(jsonReader, AudioProjectDto.class);
		return dtoVersion8;
	}
	
	/**
	 * The caller supplies the format version separately; this overload only wraps the string and
	 * delegates.
	 */
	public AudioProjectDto getProjectDtoFromLegacyJson(String json, int dataFormatVersion) {
		return getProjectDtoFromLegacyJson(new StringReader(json), dataFormatVersion);
	}
		
	/**
	 * Picks the version-specific type to parse into, then enters the conversion chain at that
	 * version. For example, version 3 runs V3 to V4, V4 to V5, V5 to V6, V6 to V7 and V7 to V8 in
	 * that order. Any value outside 1 to 7, including the current version 8, reaches the default
	 * branch.
	 */
	public AudioProjectDto getProjectDtoFromLegacyJson(Reader jsonReader, int dataFormatVersion) {
		switch (dataFormatVersion) {
			case 1:
				AudioProjectDtoV1 dtoVersion1 = GSON.fromJson(jsonReader, AudioProjectDtoV1.class);
				return convert(dtoVersion1);
				
			case 2:
				AudioProjectDtoV2 dtoVersion2 = GSON.fromJson(jsonReader, AudioProjectDtoV2.class);
				return convert(dtoVersion2);
				
			case 3:
				AudioProjectDtoV3 dtoVersion3 = GSON.fromJson(jsonReader, AudioProjectDtoV3.class);
				return convert(dtoVersion3);
				
			case 4:
				AudioProjectDtoV4 dtoVersion4 = GSON.fromJson(jsonReader, AudioProjectDtoV4.class);
				return convert(dtoVersion4);
				
			case 5:
				AudioProjectDtoV5 dtoVersion5 = GSON.fromJson(jsonReader, AudioProjectDtoV5.class);
				return convert(dtoVersion5);
				
			case 6:
				AudioProjectDtoV6 dtoVersion6 = GSON.fromJson(jsonReader, AudioProjectDtoV6.class);
				return convert(dtoVersion6);
				
			case 7:
				AudioProjectDtoV7 dtoVersion7 = GSON.fromJson(jsonReader, AudioProjectDtoV7.class);
				return convert(dtoVersion7);
					
			default:
				// For example, version 9 produces the message `Unknown project file format '9'`.
				String message = String.format("Unknown project file format '%d'", dataFormatVersion);
				throw new ProjectCompatibilityException(message);
		}
	}
			
	/**
	 * Last link of the chain. Each earlier overload converts one step and calls the overload for
	 * the next version.
	 */
	public AudioProjectDto convert(AudioProjectDtoV7 audioProjectDtoV7) {
		AudioProjectDto audioProjectDtoV8 = convertV7toV8(audioProjectDtoV7);
		return audioProjectDtoV8;
	}

	public AudioProjectDto convert(AudioProjectDtoV6 audioProjectDtoV6) {
		AudioProjectDtoV7 audioProjectDtoV7 = convertV6toV7(audioProjectDtoV6);
		return convert(audioProjectDtoV7);
	}
		
	public AudioProjectDto convert(AudioProjectDtoV5 audioProjectDtoV5) {
		AudioProjectDtoV6 audioProjectDtoV6 = convertV5toV6(audioProjectDtoV5);
		return convert(audioProjectDtoV6);
	}
	
	public AudioProjectDto convert(AudioProjectDtoV4 audioProjectDtoV4) {
		AudioProjectDtoV5 audioProjectDtoV5 = convertV4toV5(audioProjectDtoV4);
		return convert(audioProjectDtoV5);
	}

	/**
	 * The V2 step delegates to the V3 overload declared below it. Overload resolution is by
	 * argument type, so the order of declarations does not matter.
	 */
	public AudioProjectDto convert(AudioProjectDtoV2 audioProjectDtoV2) {
		AudioProjectDtoV3 audioProjectDtoV3 = convertV2toV3(audioProjectDtoV2);
		return convert(audioProjectDtoV3);
	}

	public AudioProjectDto convert(AudioProjectDtoV3 audioProjectDtoV3) {
		AudioProjectDtoV4 audioProjectDtoV4 = convertV3toV4(audioProjectDtoV3);
		return convert(audioProjectDtoV4);
	}

	/**
	 * Entry for the oldest format: seven single-version steps run before the current DTO is
	 * returned.
	 */
	public AudioProjectDto convert(AudioProjectDtoV1 audioProjectDtoV1) {
		AudioProjectDtoV2 audioProjectDtoV2 = convertV1toV2(audioProjectDtoV1);
		return convert(audioProjectDtoV2);
	}

	/**
	 * Copies the V7 project into the current type and rebuilds the owner's track parts from the V7
	 * source with a `captureCount`. It then strips comments from the owner and from every remote,
	 * and finally stamps version 8.
	 */
	private AudioProjectDto convertV7toV8(AudioProjectDtoV7 audioProjectDtoV7) {
		AudioProjectDto audioProjectDto = copyByJson(audioProjectDtoV7, AudioProjectDto.class);
		// The builder starts from the JSON copy, so all fields not overridden below keep their
		// copied values.
		AudioProjectDtoBuilder<?, ?> projectDtoBuilder = audioProjectDto.toBuilder();
		
		// add capture count to all track parts
		List<OwnerAudioTrackPartDto> convertedAudioTrackPartDtos = audioProjectDtoV7.getOwner().getAudioTrackParts()
				.stream()
				.map(tp -> copyByJson(tp, OwnerAudioTrackPartDto.class).toBuilder()
						.captureCount(tp.getTakes().size())
						.build())
				.collect(Collectors.toList());
		
		// Same as the audio parts. For example, a part listing takes `[a, b, c]` gets
		// `captureCount` 3.
		List<OwnerMidiTrackPartDto> convertedMidiTrackPartDtos = audioProjectDtoV7.getOwner().getMidiTrackParts()
				.stream()
				.map(tp -> copyByJson(tp, OwnerMidiTrackPartDto.class).toBuilder()
						.captureCount(tp.getTakes().size())
						.build())
				.collect(Collectors.toList());
		
		// set new track parts on project builder
		projectDtoBuilder.owner(audioProjectDto.getOwner().toBuilder()
				// comments are no longer part of project
				.clearComments()
				.clearAudioTrackParts()
				.clearMidiTrackParts()
				.audioTrackParts(convertedAudioTrackPartDtos)
				.midiTrackParts(convertedMidiTrackPartDtos)
				.build());
		
		// set remotes without comments on project builder
		projectDtoBuilder.clearRemotes();
		// Walks the copied remotes, which the earlier `clearRemotes` call removed from the
		// builder. Each one is re-added under the same member id with its comments cleared.
		audioProjectDto.getRemotes().forEach((memberId, remoteComponents) -> {
			projectDtoBuilder.addRemote(memberId, remoteComponents.toBuilder()
					// comments are no longer part of project
					.clearComments()
					.build());
		});
		
		// The project info comes from the V7 source, with only the version changed.
		ProjectInfoDto convertedProjectInfo = audioProjectDtoV7.getProjectInfo().toBuilder()
				.dataFormatVersion(PROJECT_FORMAT_LATEST_VERSION)
				.build();
		projectDtoBuilder.projectInfo(convertedProjectInfo);
		
		return projectDtoBuilder.build();
	}

	/**
	 * Copies the V6 project into the V7 type, then replaces the audio and MIDI take lists of the
	 * owner and of each remote with the lists `TakesConverterV7` returns. Finally it stamps
	 * version 7.
	 */
	private AudioProjectDtoV7 convertV6toV7(AudioProjectDtoV6 audioProjectDtoV6) {
		AudioProjectDtoV7 audioProjectDtoV7 = copyByJson(audioProjectDtoV6, AudioProjectDtoV7.class);
		// A single converter, built from the copied V7 project, is used for the owner and for
		// every remote.
		TakesConverterV7 takesConverter = new TakesConverterV7(audioProjectDtoV7);
		AudioProjectDtoV7Builder<?, ?> projectDtoBuilder = audioProjectDtoV7.toBuilder();
		
		// convert owner takes
		OwnerComponentsDtoV7 ownerComponents = audioProjectDtoV7.getOwner();
		// The replacement lists are computed before the builder below clears the old ones, and the
		// builder swaps them in.
		List<AudioTakeDto> convertedAudioTakes = takesConverter.convertAudioTakes(ownerComponents.getAudioTakes());
		List<MidiTakeDto> convertedMidiTakes = takesConverter.convertMidiTakes(ownerComponents.getMidiTakes());
		OwnerComponentsDtoV7 convertedOwner = audioProjectDtoV7.getOwner().toBuilder()
				.clearAudioTakes()
				.clearMidiTakes()
				.audioTakes(convertedAudioTakes)
				.midiTakes(convertedMidiTakes)
				.build();
		projectDtoBuilder.owner(convertedOwner);
		
		// convert remote takes
		Map<String, RemoteComponentsDtoV7> convertedRemotes = new HashMap<>();
		for (Entry<String, RemoteComponentsDtoV7> entry : audioProjectDtoV7.getRemotes().entrySet()) {
			RemoteComponentsDtoV7 remoteComponents = entry.getValue();
			List<AudioTakeDto> convertedRemoteAudioTakes = takesConverter.convertAudioTakes(remoteComponents.getAudioTakes());
			List<MidiTakeDto> convertedRemoteMidiTakes = takesConverter.convertMidiTakes(remoteComponents.getMidiTakes());
			RemoteComponentsDtoV7 convertedRemote = remoteComponents.toBuilder()
					.clearAudioTakes()
					.clearMidiTakes()
					.audioTakes(convertedRemoteAudioTakes)
					.midiTakes(convertedRemoteMidiTakes)
					.build();
			convertedRemotes.put(entry.getKey(), convertedRemote);
		}
		projectDtoBuilder.clearRemotes().remotes(convertedRemotes);
		
		// Unlike the other fields, the project info is taken from the V6 source rather than the
		// copy. Only the version number is changed.
		ProjectInfoDto convertedProjectInfo = audioProjectDtoV6.getProjectInfo().toBuilder()
				.dataFormatVersion(7)
				.build();
		projectDtoBuilder.projectInfo(convertedProjectInfo);
		
		return projectDtoBuilder.build();
	}

	/**
	 * Needs no structural change beyond what the JSON copy into the V6 types carries over, so only
	 * the version is set to 6.
	 */
	private AudioProjectDtoV6 convertV5toV6(AudioProjectDtoV5 audioProjectDtoV5) {
		AudioProjectDtoV6 audioProjectDtoV6 = copyByJson(audioProjectDtoV5, AudioProjectDtoV6.class);
		AudioProjectDtoV6Builder<?, ?> projectDtoBuilder = audioProjectDtoV6.toBuilder();

		ProjectInfoDto convertedProjectInfo = audioProjectDtoV6.getProjectInfo().toBuilder()
				.dataFormatVersion(6)
				.build();
		projectDtoBuilder.projectInfo(convertedProjectInfo);
		
		return projectDtoBuilder.build();
	}

	/**
	 * Regroups the flat V4 lists into one owner components object plus one remote components
	 * object per project member. Owner-only lists are moved as they are, and remote lists are
	 * split by each entity's owner id. Tracks and parts gain positions, and mixdowns become
	 * arrangements. Takes are split last by comparing owner ids with the current user.
	 */
	private AudioProjectDtoV5 convertV4toV5(AudioProjectDtoV4 audioProjectDtoV4) {
		AudioProjectDtoV5 audioProjectDtoV5 = copyByJson(audioProjectDtoV4, AudioProjectDtoV5.class);
		AudioProjectDtoV5Builder<?, ?> projectDtoBuilder = audioProjectDtoV5.toBuilder();
		
		ProjectInfoDto convertedProjectInfo = audioProjectDtoV4.getProjectInfo().toBuilder()
				.dataFormatVersion(5)
				.build();
		projectDtoBuilder.projectInfo(convertedProjectInfo);
		
		// distribute project entities to owner and remote components
		OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder = OwnerComponentsDtoV5.builder()
				.clearParts()
				.clearAudioTracks()
				.clearAudioTrackParts()
				.clearAudioTakes()
				.clearMidiTracks()
				.clearMidiTrackParts()
				.clearMidiTakes();
		// One empty builder per project member, keyed by member id. The remote grouping helpers
		// below look builders up by entity owner id in this map.
		Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders = createRemoteBuilders(audioProjectDtoV4.getMembers());
		
		// Owner parts and tracks are positioned by their list order; the owner's track parts are
		// copied over unchanged.
		positionAndMoveOwnerParts(audioProjectDtoV4, localComponentsBuilder);
		positionAndMoveOwnerAudioTracks(audioProjectDtoV4, localComponentsBuilder);
		positionAndMoveOwnerMidiTracks(audioProjectDtoV4, localComponentsBuilder);
		moveOwnerAudioTrackParts(audioProjectDtoV4, localComponentsBuilder);
		moveOwnerMidiTrackParts(audioProjectDtoV4, localComponentsBuilder);
		convertAndMoveOwnerMixdownsToArrangements(audioProjectDtoV4, localComponentsBuilder);

		// Remote lists are grouped per owner id, so positions restart at 0 for each member.
		positionAndMoveRemoteParts(audioProjectDtoV4, remoteBuilders);
		positionAndMoveRemoteAudioTracks(audioProjectDtoV4, remoteBuilders);
		positionAndMoveRemoteMidiTracks(audioProjectDtoV4, remoteBuilders);
		moveRemoteAudioTrackParts(audioProjectDtoV4, remoteBuilders);
		moveRemoteMidiTrackParts(audioProjectDtoV4, remoteBuilders);
		convertAndMoveRemoteMixdownsToArrangements(audioProjectDtoV4, remoteBuilders);

		// In V4 the takes sit in one list with no owner or remote split. Each take's owner id
		// decides which builder receives it.
		moveAudioTakesToComponents(audioProjectDtoV4, localComponentsBuilder, remoteBuilders);
		moveMidiTakesToComponents(audioProjectDtoV4, localComponentsBuilder, remoteBuilders);
		
		// The remotes map gets an entry for every member, including members who own no entities;
		// their lists stay empty.
		projectDtoBuilder.owner(localComponentsBuilder.build())
			.remotes(createRemotes(remoteBuilders));

		return projectDtoBuilder.build();
	}

	/**
	 * Stamps version 4, then replaces each of the four track part lists that is present. Each
	 * part's numeric take index is turned into a `currentTakeId` holding the id of that take.
	 */
	private AudioProjectDtoV4 convertV3toV4(AudioProjectDtoV3 audioProjectDtoV3) {
		AudioProjectDtoV4 audioProjectDtoV4 = copyByJson(audioProjectDtoV3, AudioProjectDtoV4.class);
		AudioProjectDtoV4Builder<?, ?> projectDtoBuilder = audioProjectDtoV4.toBuilder();
		
		ProjectInfoDto convertedProjectInfo = audioProjectDtoV3.getProjectInfo().toBuilder()
				.dataFormatVersion(4)
				.build();
		projectDtoBuilder.projectInfo(convertedProjectInfo);

		// create current take IDs for take parts
		List<AudioTrackPartDtoV1> ownerAudioTrackParts = audioProjectDtoV3.getOwnerAudioTrackParts();
		// A null list is left as the JSON copy produced it instead of being replaced.
		if (ownerAudioTrackParts != null) {
			List<AudioTrackPartDtoV5> convertedTrackParts = setAudioTrackPartCurrentTakeIdV4(ownerAudioTrackParts);
			projectDtoBuilder.clearOwnerAudioTrackParts();
			projectDtoBuilder.ownerAudioTrackParts(convertedTrackParts);
		}
		
		List<AudioTrackPartDtoV1> remoteAudioTrackParts = audioProjectDtoV3.getRemoteAudioTrackParts();
		if (remoteAudioTrackParts != null) {
			List<AudioTrackPartDtoV5> convertedTrackParts = setAudioTrackPartCurrentTakeIdV4(remoteAudioTrackParts);
			projectDtoBuilder.clearRemoteAudioTrackParts();
			projectDtoBuilder.remoteAudioTrackParts(convertedTrackParts);
		}

		List<MidiTrackPartDtoV3> ownerMidiTrackParts = audioProjectDtoV3.getOwnerMidiTrackParts();
		if (ownerMidiTrackParts != null) {
			List<MidiTrackPartDtoV5> convertedTrackParts = setMidiTrackPartCurrentTakeIdV4(ownerMidiTrackParts);
			projectDtoBuilder.clearOwnerMidiTrackParts();
			projectDtoBuilder.ownerMidiTrackParts(convertedTrackParts);
		}
		
		List<MidiTrackPartDtoV3> remoteMidiTrackParts = audioProjectDtoV3.getRemoteMidiTrackParts();
		if (remoteMidiTrackParts != null) {
			List<MidiTrackPartDtoV5> convertedTrackParts = setMidiTrackPartCurrentTakeIdV4(remoteMidiTrackParts);
			projectDtoBuilder.clearRemoteMidiTrackParts();
			projectDtoBuilder.remoteMidiTrackParts(convertedTrackParts);
		}
		
		return projectDtoBuilder.build();
	}

	/**
	 * Only a JSON copy: `dataFormatVersion` is not changed here, and the V3 to V4 step overwrites
	 * it with 4.
	 */
	private AudioProjectDtoV3 convertV2toV3(AudioProjectDtoV2 audioProjectDtoV2) {
		AudioProjectDtoV3 audioProjectDtoV3 = copyByJson(audioProjectDtoV2, AudioProjectDtoV3.class);
		return audioProjectDtoV3;
	}

	/**
	 * Moves V1 values to their renamed V2 fields: preferences `partId` becomes `currentPartId` and
	 * `timing` becomes `defaultTiming`. The parts, record tracks, remote tracks, record and remote
	 * track parts, and takes lists move to their owner, remote and audio counterparts. No version
	 * is stamped here.
	 */
	private AudioProjectDtoV2 convertV1toV2(AudioProjectDtoV1 audioProjectDtoV1) {
		AudioProjectDtoV2 audioProjectDtoV2 = copyByJson(audioProjectDtoV1, AudioProjectDtoV2.class);
		AudioProjectDtoV2Builder<?, ?> projectDtoBuilder = audioProjectDtoV2.toBuilder();

		ProjectPreferencesDtoV1 projectPreferencesDtoV1 = audioProjectDtoV1.getProjectPreferences();
		// The V1 preference values are read from the V1 source and set under their V2 names on top
		// of the copied V2 preferences.
		ProjectPreferencesDto convertedProjectPreferences = audioProjectDtoV2.getProjectPreferences().toBuilder()
				.currentPartId(projectPreferencesDtoV1.getPartId())
				.defaultTiming(projectPreferencesDtoV1.getTiming())
				.build();
		projectDtoBuilder.projectPreferences(convertedProjectPreferences);
		
		List<PartDtoV1> parts = audioProjectDtoV1.getParts();
		// Each list is moved only when the V1 source has it; otherwise the copied V2 field keeps
		// whatever the JSON copy gave it.
		if (parts != null) {
			projectDtoBuilder.clearOwnerParts();
			projectDtoBuilder.ownerParts(parts);
		}
		
		List<OwnerAudioTrackDtoV1> recordTracks = audioProjectDtoV1.getRecordTracks();
		if (recordTracks != null) {
			projectDtoBuilder.clearOwnerAudioTracks();
			projectDtoBuilder.ownerAudioTracks(recordTracks);
		}
		
		List<RemoteAudioTrackDtoV1> remoteTracks = audioProjectDtoV1.getRemoteTracks();
		if (remoteTracks != null) {
			projectDtoBuilder.clearRemoteAudioTracks();
			projectDtoBuilder.remoteAudioTracks(remoteTracks);
		}
		
		List<AudioTrackPartDtoV1> recordTrackParts = audioProjectDtoV1.getRecordTrackParts();
		if (recordTrackParts != null) {
			projectDtoBuilder.clearOwnerAudioTrackParts();
			projectDtoBuilder.ownerAudioTrackParts(recordTrackParts);
		}
		
		List<AudioTrackPartDtoV1> remoteTrackParts = audioProjectDtoV1.getRemoteTrackParts();
		if (remoteTrackParts != null) {
			projectDtoBuilder.clearRemoteAudioTrackParts();
			projectDtoBuilder.remoteAudioTrackParts(remoteTrackParts);
		}
		
		List<AudioTakeDtoV6> takes = audioProjectDtoV1.getTakes();
		if (takes != null) {
			projectDtoBuilder.clearAudioTakes();
			projectDtoBuilder.audioTakes(takes);
		}

		return projectDtoBuilder.build();
	}

	/**
	 * Replaces the owner's arrangements with the list converted from the V4 owner mixdowns.
	 */
	private void convertAndMoveOwnerMixdownsToArrangements(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder) {
		List<ArrangementDto> arrangements = convertMixdownsToArrangements(audioProjectDtoV4.getOwnerMixdowns());
		localComponentsBuilder.arrangements(arrangements);
	}

	/**
	 * Remote mixdowns are grouped by owner id, and each member's group is converted separately
	 * into that member's arrangements.
	 */
	private void convertAndMoveRemoteMixdownsToArrangements(AudioProjectDtoV4 audioProjectDtoV4, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		moveToRemoteComponents(audioProjectDtoV4.getRemoteMixdowns(), remoteBuilders, (m, r) -> r.arrangements(convertMixdownsToArrangements(m)));
	}

	/**
	 * Copies each mixdown into an `ArrangementDto` through JSON, then rebuilds its steps so each
	 * carries the arrangement's own id. For example, an arrangement with id `a1` and three steps
	 * ends up with three steps whose `arrangementId` is `a1`. Output order matches input order.
	 */
	private List<ArrangementDto> convertMixdownsToArrangements(List<MixdownDtoV1> mixdowns) {
		List<ArrangementDto> arrangements = new ArrayList<>();
		for (MixdownDtoV1 mixdown : mixdowns) {
			ArrangementDto arrangement = copyByJson(mixdown, ArrangementDto.class);
            // Steps are read from the copied arrangement before the builder clears them; the built
            // object itself is not changed by `clearSteps`.
            List<ArrangementStepDto> steps = arrangement.getSteps();
            ArrangementDtoBuilder<?, ?> arrangementDtoBuilder = arrangement.toBuilder()
                    // replace mixdown steps
                    .clearSteps();

            for (ArrangementStepDto step : steps) {
                // link convenience reference to arrangement
                arrangementDtoBuilder.addStep(step.toBuilder()
                        .arrangementId(arrangement.getId())
                        .build());
            }
			arrangements.add(arrangementDtoBuilder.build());
		}
		
		return arrangements;
	}

	/**
	 * Remote MIDI track parts are grouped by owner and set unchanged, without positions.
	 */
	private void moveRemoteMidiTrackParts(AudioProjectDtoV4 audioProjectDtoV4, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		moveToRemoteComponents(audioProjectDtoV4.getRemoteMidiTrackParts(), remoteBuilders, (tp, r) -> r.midiTrackParts(tp));
	}

	private void moveRemoteAudioTrackParts(AudioProjectDtoV4 audioProjectDtoV4, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		moveToRemoteComponents(audioProjectDtoV4.getRemoteAudioTrackParts(), remoteBuilders, (l, r) -> r.audioTrackParts(l));
	}

	/**
	 * Positions are given per member group. For example, remote tracks A(m1), B(m2), C(m1) give m1
	 * A at 0 and C at 1, and give m2 B at 0.
	 */
	private void positionAndMoveRemoteMidiTracks(AudioProjectDtoV4 audioProjectDtoV4, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		moveToRemoteComponents(audioProjectDtoV4.getRemoteMidiTracks(), remoteBuilders, (l, r) -> {
			r.midiTracks(assignPositions(l, RemoteMidiTrackDto.class, (c, i) -> c.toBuilder().position(i).build()));
		});
	}

	private void positionAndMoveRemoteAudioTracks(AudioProjectDtoV4 audioProjectDtoV4, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		moveToRemoteComponents(audioProjectDtoV4.getRemoteAudioTracks(), remoteBuilders, (l, r) -> {
			r.audioTracks(assignPositions(l, RemoteAudioTrackDto.class, (c, i) -> c.toBuilder().position(i).build()));
		});
	}

	private void positionAndMoveRemoteParts(AudioProjectDtoV4 audioProjectDtoV4, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		moveToRemoteComponents(audioProjectDtoV4.getRemoteParts(), remoteBuilders, (l, r) -> {
			r.parts(assignPositions(l, PartDto.class, (c, i) -> c.toBuilder().position(i).build()));
		});
	}

	/**
	 * Groups the entities by owner id in a `HashMap`, keeping encounter order within each group.
	 * It then passes each group, together with the builder for that owner, to the mapping
	 * function. A null list does nothing.
	 */
	private <T extends ProjectEntityDto> void moveToRemoteComponents(List<T> projectEntityList,
			Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders,
			BiConsumer<List<T>, RemoteComponentsDtoV5Builder<?, ?>> mappingFunction) {
		if (projectEntityList != null) {
			Map<String, List<T>> remoteListsMap = new HashMap<>();
			for (T projectEntity : projectEntityList) {
				String ownerId = projectEntity.getOwnerId();
				List<T> remoteComponentList = remoteListsMap.computeIfAbsent(ownerId, k -> new ArrayList<>());
				remoteComponentList.add(projectEntity);
			}

			for (Entry<String, List<T>> remoteList : remoteListsMap.entrySet()) {
				// Each owner id is expected to be a member id that `createRemoteBuilders` put in
				// the map; `get` returns null for any other id. Iteration order across owners does
				// not matter, because each group goes to a different builder.
				RemoteComponentsDtoV5Builder<?, ?> remote = remoteBuilders.get(remoteList.getKey());
				mappingFunction.accept(remoteList.getValue(), remote);
			}
		}
	}

	/**
	 * Adds takes one at a time. Takes owned by the current user go to the owner builder; every
	 * other take goes to the builder of its owner's member id.
	 */
	private void moveMidiTakesToComponents(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		for (MidiTakeDtoV6 midiTakeDto : audioProjectDtoV4.getMidiTakes()) {
			if (midiTakeDto.getOwnerId().contentEquals(currentUserId)) {
				localComponentsBuilder.addMidiTake(midiTakeDto);
			} else {
				remoteBuilders
					.get(midiTakeDto.getOwnerId())
					.addMidiTake(midiTakeDto);
			}
			
		}
	}

	/**
	 * Same split as for MIDI takes. A take whose owner id is not a member id finds no builder in
	 * the map.
	 */
	private void moveAudioTakesToComponents(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder, Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		for (AudioTakeDtoV6 audioTakeDto : audioProjectDtoV4.getAudioTakes()) {
			if (audioTakeDto.getOwnerId().contentEquals(currentUserId)) {
				localComponentsBuilder.addAudioTake(audioTakeDto);
			} else {
				RemoteComponentsDtoV5Builder<?, ?> remoteBuilder = remoteBuilders.get(audioTakeDto.getOwnerId());
				remoteBuilder.addAudioTake(audioTakeDto);
			}
		}
	}

	/**
	 * Owner track parts need no position, so the list is handed over as it is when present.
	 */
	private void moveOwnerMidiTrackParts(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder) {
		List<MidiTrackPartDtoV5> ownerMidiTrackParts = audioProjectDtoV4.getOwnerMidiTrackParts();
		if (ownerMidiTrackParts != null) {
			localComponentsBuilder.midiTrackParts(ownerMidiTrackParts);
		}
	}

	private void moveOwnerAudioTrackParts(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder) {
		List<AudioTrackPartDtoV5> ownerAudioTrackParts = audioProjectDtoV4.getOwnerAudioTrackParts();
		if (ownerAudioTrackParts != null) {
			localComponentsBuilder.audioTrackParts(ownerAudioTrackParts);
		}
	}

	/**
	 * Clears the builder's MIDI track list before setting the positioned copies, so the result
	 * holds only these tracks, numbered from 0 in list order.
	 */
	private void positionAndMoveOwnerMidiTracks(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder) {
		List<OwnerMidiTrackDtoV3> recordTracks = audioProjectDtoV4.getOwnerMidiTracks();
		if (recordTracks != null) {
			List<OwnerMidiTrackDto> positionedTrack = assignPositions(recordTracks, OwnerMidiTrackDto.class, (c, i) -> c.toBuilder().position(i).build());
			localComponentsBuilder.clearMidiTracks();
			localComponentsBuilder.midiTracks(positionedTrack);
		}
	}

	/**
	 * Same as the MIDI tracks: the owner audio tracks are copied into the current type and
	 * numbered by their order.
	 */
	private void positionAndMoveOwnerAudioTracks(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder) {
		List<OwnerAudioTrackDtoV1> recordTracks = audioProjectDtoV4.getOwnerAudioTracks();
		if (recordTracks != null) {
			List<OwnerAudioTrackDto> positionedTrack = assignPositions(recordTracks, OwnerAudioTrackDto.class, (c, i) -> c.toBuilder().position(i).build());
			localComponentsBuilder.clearAudioTracks();
			localComponentsBuilder.audioTracks(positionedTrack);
		}
	}

	/**
	 * Owner parts become positioned `PartDto` copies; a null list leaves the builder's cleared
	 * parts list empty.
	 */
	private void positionAndMoveOwnerParts(AudioProjectDtoV4 audioProjectDtoV4, OwnerComponentsDtoV5Builder<?, ?> localComponentsBuilder) {
		List<PartDtoV1> parts = audioProjectDtoV4.getOwnerParts();
		if (parts != null) {
			List<PartDto> positionedParts = assignPositions(parts, PartDto.class, (c, i) -> c.toBuilder().position(i).build());
			localComponentsBuilder.clearParts();
			localComponentsBuilder.parts(positionedParts);
		}
	}
	
	/**
	 * Each builder starts with every list cleared, so members with no entities still build with
	 * empty lists. If a member id appears twice, the later builder replaces the earlier one.
	 */
	private Map<String, RemoteComponentsDtoV5Builder<?, ?>> createRemoteBuilders(List<ProjectMemberDto> members) {
		Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders = new HashMap<>();
		
		// create builders for each remote
		for (ProjectMemberDto memberDto : members) {
			RemoteComponentsDtoV5Builder<?, ?> remoteBuilder = RemoteComponentsDtoV5.builder()
					.clearParts()
					.clearAudioTracks()
					.clearAudioTrackParts()
					.clearAudioTakes()
					.clearMidiTracks()
					.clearMidiTrackParts()
					.clearMidiTakes();
			
			remoteBuilders.put(memberDto.getId(), remoteBuilder);
		}
		
		return remoteBuilders;
	}
	
	/**
	 * Builds every remote builder. The keys come from a map, so `toMap` never sees a duplicate
	 * key.
	 */
	private Map<String, RemoteComponentsDtoV5> createRemotes(Map<String, RemoteComponentsDtoV5Builder<?, ?>> remoteBuilders) {
		Map<String, RemoteComponentsDtoV5> remotes = remoteBuilders.entrySet().stream()
				.collect(Collectors.toMap(Entry::getKey, e -> e.getValue().build()));
		
		return remotes;
	}

	/**
	 * Sets `currentTakeId` only when the index is at least 0, the copied takes list exists, and
	 * the index is inside it. For example, takes `[t1, t2]` with index 1 give `t2`, while index 2
	 * or -1 leaves `currentTakeId` as copied.
	 */
	private List<AudioTrackPartDtoV5> setAudioTrackPartCurrentTakeIdV4(List<AudioTrackPartDtoV1> v1ConvertedTrackParts) {
		// set audio take part take ID
		List<AudioTrackPartDtoV5> v4ConvertedTrackParts = new ArrayList<>();
		for (AudioTrackPartDtoV1 v3TrackPart : v1ConvertedTrackParts) {
			// The index is read from the V1 source part; the takes list comes from the V5 copy.
			AudioTrackPartDtoV5 v4TrackPart = copyByJson(v3TrackPart, AudioTrackPartDtoV5.class);
			// index == -1 indicates that no take is set
			int takeIndex = v3TrackPart.getTakeIndex();
			List<String> takeList = v4TrackPart.getTakes();
			if (takeIndex >= 0 && takeList != null && takeList.size() > takeIndex) {
				String currentTakeId = takeList.get(takeIndex);
				v4TrackPart = v4TrackPart.toBuilder()
						.currentTakeId(currentTakeId)
						.build();
			}
			
			v4ConvertedTrackParts.add(v4TrackPart);
		}
		
		return v4ConvertedTrackParts;
	}
	
	/**
	 * MIDI counterpart of the audio version, with the same bounds check on the take index against
	 * the copied takes list.
	 */
	private List<MidiTrackPartDtoV5> setMidiTrackPartCurrentTakeIdV4(List<MidiTrackPartDtoV3> v1ConvertedTrackParts) {
		// set MIDI take part take ID
		List<MidiTrackPartDtoV5> v4ConvertedTrackParts = new ArrayList<>();
		for (MidiTrackPartDtoV3 v3TrackPart : v1ConvertedTrackParts) {
			MidiTrackPartDtoV5 v4TrackPart = copyByJson(v3TrackPart, MidiTrackPartDtoV5.class);
			// index == -1 indicates that no take is set
			int takeIndex = v3TrackPart.getTakeIndex();
			List<String> takeList = v4TrackPart.getTakes();
			if (takeIndex >= 0 && takeList != null && takeList.size() > takeIndex) {
				String currentTakeId = takeList.get(takeIndex);
				v4TrackPart = v4TrackPart.toBuilder()
						.currentTakeId(currentTakeId)
						.build();
			}
			
			v4ConvertedTrackParts.add(v4TrackPart);
		}
		
		return v4ConvertedTrackParts;
	}

	/**
	 * Deep copy through JSON: the source is serialized and parsed as the destination type, so
	 * fields are matched by their JSON names. Destination fields with no matching name are left as
	 * Gson's construction of that type sets them.
	 */
	private static <S, D> D copyByJson(S source, Class<D> destinationType) {
		return GSON.fromJson(GSON.toJson(source), destinationType);
	}
	
	/**
	 * Records the position in which the entities in the provided list are found.
	 * 
	 * @param projectEntityList the list of entities to record the position
	 * @return the positioned entities
	 */
	private <T extends ProjectEntityDto, C extends PositionedEntityDto> List<C> assignPositions(
			List<T> projectEntityList, 
			Class<C> clazz, 
			BiFunction<C, Integer, C> copyFunction) {
		// Starts at 0 on each call, so each list passed in, such as each remote member's group, is
		// numbered independently.
		int position = 0;
		
		List<C> entityList = new ArrayList<>();
		// Positions follow list order: entities p, q, r become 0, 1 and 2. The position is set on
		// the JSON copy through `copyFunction`, because the source type is only a
		// `ProjectEntityDto`.
		for (T entity : projectEntityList) {
			C copy = copyByJson(entity, clazz);
			C positionedEntity = copyFunction.apply(copy, position++);
			
			entityList.add(positionedEntity);
		}
		
		return entityList;
	}
}
