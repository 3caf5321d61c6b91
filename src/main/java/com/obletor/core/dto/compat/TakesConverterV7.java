/*
 * Adds a format to the audio and MIDI takes of a version 7 project, with timing taken from the
 * part that each take's track part points to. The constructor gathers parts and track parts from
 * the owner and every remote into three lookup maps: part id to timing, audio track part id to
 * part id, and MIDI track part id to part id. Each convert method then resolves every take through
 * these maps, from take to track part to part to timing. The maps are filled once and only read
 * afterwards.
 */
package com.obletor.core.dto.compat;

import com.obletor.core.dto.compat.version7.AudioProjectDtoV7;
import com.obletor.core.dto.project.AudioEncodingType;
import com.obletor.core.dto.project.AudioTakeDto;
import com.obletor.core.dto.project.AudioTakeFormatDto;
import com.obletor.core.dto.project.EntityDto;
import com.obletor.core.dto.project.MidiEncodingType;
import com.obletor.core.dto.project.MidiTakeDto;
import com.obletor.core.dto.project.MidiTakeFormatDto;
import com.obletor.core.dto.project.PartDto;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.dto.project.TrackPartDto;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TakesConverterV7 {
	private final Map<String, TimingDto> partTimingMap;
	private final Map<String, String> audioTrackPartToPartMap;
	private final Map<String, String> midiTrackPartToPartMap;

	/**
	 * Owner and remote entries are merged into one map each, so ids must be unique across them:
	 * Collectors.toMap throws IllegalStateException on a duplicate id and NullPointerException on
	 * a null timing or part id.
	 */
	public TakesConverterV7(AudioProjectDtoV7 audioProjectDtoV7) {
		Stream<PartDto> partStream = Stream.concat(
				audioProjectDtoV7.getOwner().getParts().stream(),
				audioProjectDtoV7.getRemotes().values().stream()
						.flatMap(r -> r.getParts().stream())
		);
		this.partTimingMap = partStream.collect(Collectors.toMap(EntityDto::getId, PartDto::getTiming));

		this.audioTrackPartToPartMap = Stream.concat(
				audioProjectDtoV7.getOwner().getAudioTrackParts().stream(),
				audioProjectDtoV7.getRemotes().values().stream()
						.flatMap(r -> r.getAudioTrackParts().stream())
		).collect(Collectors.toMap(EntityDto::getId, TrackPartDto::getPartId));

		this.midiTrackPartToPartMap = Stream.concat(
				audioProjectDtoV7.getOwner().getMidiTrackParts().stream(),
				audioProjectDtoV7.getRemotes().values().stream()
						.flatMap(r -> r.getMidiTrackParts().stream())
		).collect(Collectors.toMap(EntityDto::getId, TrackPartDto::getPartId));
	}

	/**
	 * Returns a new list in input order, with one converted take per input take.
	 */
	public List<AudioTakeDto> convertAudioTakes(List<AudioTakeDto> audioTakes) {
		return audioTakes.stream().map(this::convertAudioTakeDto)
				.collect(Collectors.toList());
	}

	public List<MidiTakeDto> convertMidiTakes(List<MidiTakeDto> midiTakes) {
		return midiTakes.stream().map(this::convertMidiTakeDto)
				.collect(Collectors.toList());
	}

	private AudioTakeDto convertAudioTakeDto(AudioTakeDto take) {
		// Two-step lookup: the take's track part id gives a part id, which keys the timing. A
		// track part id missing from the map leaves partId null.
		String partId = audioTrackPartToPartMap.get(take.getTrackPartId());
		TimingDto timing = partTimingMap.get(partId);
		// Encoding and sample rate are fixed here (RAW, 44100) rather than read from the take, so
		// only the timing varies per take.
		AudioTakeFormatDto format = AudioTakeFormatDto.builder()
				.encoding(AudioEncodingType.RAW)
				.sampleRate(44100)
				.timing(timing)
				.build();

		// The same format object is set as both the original and the current format.
		AudioTakeDto convertedTake = take.toBuilder()
				.originalFormat(format)
				.currentFormat(format)
				.build();
		return convertedTake;
	}

	private MidiTakeDto convertMidiTakeDto(MidiTakeDto take) {
		// Same lookup as for audio takes, but through the MIDI track part map. MIDI formats set no
		// sample rate.
		String partId = midiTrackPartToPartMap.get(take.getTrackPartId());
		TimingDto timing = partTimingMap.get(partId);
		MidiTakeFormatDto format = MidiTakeFormatDto.builder()
				.encoding(MidiEncodingType.STANDARD)
				.timing(timing)
				.build();

		MidiTakeDto convertedTake = take.toBuilder()
				.originalFormat(format)
				.currentFormat(format)
				.build();
		return convertedTake;
	}
}
