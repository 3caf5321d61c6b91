/*
 * Count-off choices, each carrying the display label that toString returns.
 */
package com.obletor.app.audio.sequencer;

public enum CountOffMode
{
	ON_START("On Start"),
	ON_LOOP("On Loop"),
	OFF("Off ");


	private final String label;


	CountOffMode( String label )
	{
		this.label = label;
	}


	@Override
	public String toString()
	{
		return label;
	}
}
