package com.obletor.app.audio.sequencer;

import com.obletor.app.model.part.Part;
import com.obletor.core.dto.project.TimingDto;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * A part that provides positioning and playback location for count-off.
 */
final class CountOffPart extends Part
{
	private final ReadOnlyObjectProperty<TimingDto> targetTiming;


	/**
	 * Shares the target part's ID. Its timing is copied once, here, with only measures, lead-in
	 * and tail replaced.
	 */
	public CountOffPart( SequencedPart targetPart, int countOffMeasures )
	{
		super(targetPart.getId());
		// Keeps the live target property, while this part's own timing stays the snapshot built
		// below.
		this.targetTiming = targetPart.timingProperty();

		TimingDto countOffTiming = targetPart.getTiming().toBuilder()
			.measures(countOffMeasures)
			.leadIn(0)
			.tail(0)
			.build();
		setTiming(countOffTiming);
		setName(targetPart.getName() + " Count-Off");
	}


	@Override
	public boolean isCountOff()
	{
		return true;
	}


	/**
	 * The part timing from which this count-off part's timing is derived.
	 * @return The target part timing.
	 */
	@Override
	public ReadOnlyObjectProperty<TimingDto> targetTimingProperty()
	{
		return targetTiming;
	}
}
