/*
 * Notified with the previous and the new current part; either may be empty.
 */
package com.obletor.app.audio.sequencer;

import java.util.Optional;

public interface PartChangeListener
{
	void notifyPartChanged(Optional<SequencedPart> oldPart, Optional<SequencedPart> newPart);
}
