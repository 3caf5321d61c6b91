package com.obletor.app.audio.common;

import com.obletor.app.audio.midi.Range;
import com.obletor.core.dto.project.TimingDto;
import com.obletor.core.util.AudioUtil;

import java.util.List;

/**
 * Knows how to convert position indexes into the appropriate loop-aware position in their associated audio file.
 * For each audio file associated with a Part there is a separate instance of this class.  The instance tracks both
 * the Take and the Part lengths and provides a way to convert a position in the Part into the appropriate position
 * in the Take.
 */
public class LoopedTakePositionTranslator {

	/**
	 * Sentinel returned by getTakePosition in place of a take position; getRange compares results
	 * against these two values.
	 */
	public static int BEFORE_RANGE = Integer.MIN_VALUE;
	public static int AFTER_RANGE = Integer.MAX_VALUE;
	
	private final int partLoopStart;
	private final int takeLoopStart;
	
	private final int partLoopEnd;
	private final int takeLoopEnd;
	
	private final int takeTotalLength;
	private final int partTotalLength;
	
	private final int partEndCrossfadePosition;
	private final int takeLoopCrossfadePosition;

	private final int loopLength;
	private final int loopEnd;
	
	/**
	 * All timings are provided as duration (lead-in + measures) but the crossfade length is provided separately.
	 * @param takeTiming the take timing must have a loop configuration.
	 * @param takeCrossfadeLength the length of the crossfade zone which overlaps the middle of the take.
	 * @param partTiming the part timing may have any loop configuration it desires, even none at all.
	 * @param partCrossfadeLength the length of the crossfade zone between parts.
	 */
	public LoopedTakePositionTranslator(TimingDto takeTiming, int takeCrossfadeLength, TimingDto partTiming, int partCrossfadeLength) {
		// Total lengths include the crossfade tail added after the timed length.
		takeTotalLength = AudioUtil.convertTimingToTotalSampleLength(takeTiming) + takeCrossfadeLength;
		partTotalLength = AudioUtil.convertTimingToTotalSampleLength(partTiming) + partCrossfadeLength;
		
		// Loop start is the lead-in length plus the crossfade length, so part and take positions
		// carry the same offset.
		partLoopStart = calculateLoopStart(partTiming, partCrossfadeLength);
		partLoopEnd = calculateLoopEnd(partTiming, partCrossfadeLength);

		takeLoopStart = calculateLoopStart(takeTiming, takeCrossfadeLength);
		takeLoopEnd = calculateLoopEnd(takeTiming, takeCrossfadeLength);
		
		// The wrap length is the shorter of the two bodies. For example, a take body of 48000 and
		// a part body of 96000 give 48000, so part position partLoopStart+50000 maps to
		// takeLoopStart+2000.
		loopLength = calculateBodyLoopLength(takeTiming, partTiming);
		loopEnd = takeLoopStart + loopLength;
		
		// Measured back from the part loop end by the take's crossfade length.
		partEndCrossfadePosition = partLoopEnd - takeCrossfadeLength;
		takeLoopCrossfadePosition = takeTotalLength - takeCrossfadeLength; 
	}

	/**
	 * @param partPosition the frame position in the part
	 * @return either a number representing the proper position in the take, or a constant meaning "DOES NOT INTERSECT."
	 */
	public int getTakePosition(int partPosition) {
		// Before the loop, the offset from the loop start carries over to the take. A negative
		// result means the take has no audio this early.
		if (partPosition < partLoopStart) {
			int takePosition = partPosition - partLoopStart + takeLoopStart;
			if (takePosition < 0) return BEFORE_RANGE;
			return takePosition;
		}
		
		// After the loop, the offset from the loop end carries over to the take's loop end.
		// Passing either the part's or the take's total length gives AFTER_RANGE.
		if (partPosition >= partLoopEnd) {
			int takePosition = partPosition - partLoopEnd + takeLoopEnd;
			if (partPosition >= partTotalLength) return AFTER_RANGE;
			else if (takePosition >= takeTotalLength) return AFTER_RANGE;
			else return takePosition;
		}
		
		// somewhere in the loop portion
		int takePosition = ((partPosition - partLoopStart) % loopLength) + takeLoopStart;
		// The result lies in [takeLoopStart, loopEnd). A loopLength of zero makes the modulo above
		// throw ArithmeticException.
		return takePosition;
	}

	/**
	 * the translated range in the take which intersects the supplied range in the part.  The amount of time
	 * represented by the two ranges will be roughly equal, but not always exactly.  In the case where the
	 * take loop is shorter than the part loop, getRange() always builds the track translation using the 
	 * shorter of the two.
	 * @param partPosition the beginning position of the range in the part.
	 * @param length the length of the range in the part.
	 * @return a list of sub-ranges on the take.
	 */
	public List<Range> getRange(int partPosition, int length) {
		// The end is the take position of the first sample after the range, so the ranges built
		// below are end-exclusive.
		int start = getTakePosition(partPosition);
		int end = getTakePosition(partPosition + length);
		
		if (start == BEFORE_RANGE && end == BEFORE_RANGE) return List.of();
		if (start == AFTER_RANGE && end == AFTER_RANGE) return List.of();

		// The range starts before the take has audio, so the take range begins at sample 0.
		if (start == BEFORE_RANGE) return List.of(new Range(0, end));
		
		// The range runs past the take. If it starts inside the loop body, it is cut at loopEnd.
		if (end == AFTER_RANGE) {
			if (start < loopEnd) {
				return List.of(new Range(start, loopEnd));
			}
			return List.of(new Range(start, takeTotalLength));
		}

		// A lower end than start means the range wrapped inside the loop. It is split into the
		// loop tail and the part after the wrap.
		if (end < start) {
			return List.of(new Range(start, loopEnd), new Range(takeLoopStart, end));
		}
		
		// The range leaves the loop body for the post-loop section, so the take samples between
		// loopEnd and takeLoopEnd are skipped.
		if (start < loopEnd && end > takeLoopEnd ) {
			return List.of(new Range(start, loopEnd), new Range(takeLoopEnd, end));
		}

		// Caps the take range so it is never longer than the requested part length.
		int bufferEnd = Math.min(end, start + length);
		return List.of(new Range(start, bufferEnd));
	}
	
	/**
	 * The position in the part where there is a crossfade from one take to another.
	 * @return the start of a crossfade window in a part's playback.
	 */
	public int getPartEndCrossfadePosition() {
		return partEndCrossfadePosition;
	}
	
	/**
	 * The start of the crossfade on the take from the tail to the loop.
	 * @return a sample position in the take.
	 */
	public int getTakeLoopCrossfadePosition() {
		return takeLoopCrossfadePosition;
	}
	
	/**
	 * @return the total length of a part with all of its crossfade tails.
	 */
	public int getPartTotalLength() {
		return partTotalLength;
	}

	/**
	 * The loop repeats at whichever body is shorter, so a wrapped position stays within both
	 * loops.
	 */
	private int calculateBodyLoopLength(TimingDto takeTiming, TimingDto partTiming) {
		int takeBodyLength = AudioUtil.convertTimingToBodySampleLength(takeTiming);
		int partBodyLength = AudioUtil.convertTimingToBodySampleLength(partTiming);
		
		int length = Math.min(partBodyLength, takeBodyLength);
		return length;
	}

	/**
	 * Loop end is lead-in plus measures in samples, shifted by the crossfade like the loop start.
	 */
	private int calculateLoopEnd(TimingDto timing, int crossfadeLength) {
		int measures = timing.getLeadIn() + timing.getMeasures();
		int tempo = timing.getTempo();
		int beats = timing.getBeats();
		
		int loopEnd = AudioUtil.convertTimingToTotalSampleLength(tempo, beats, measures) + crossfadeLength;
		return loopEnd;
	}

	/**
	 * Loop start counts only the lead-in measures.
	 */
	private int calculateLoopStart(TimingDto timing, int crossfadeLength) {
		int tempo = timing.getTempo();
		int beats = timing.getBeats();
		int head = timing.getLeadIn();
		
		int loopStart = AudioUtil.convertTimingToTotalSampleLength(tempo, beats, head) + crossfadeLength;
		return loopStart;
	}

}
