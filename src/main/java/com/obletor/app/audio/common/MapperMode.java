package com.obletor.app.audio.common;

/**
 * How the ChannelMapper looks up output channels based on labels in input.  If CHANNEL_NAME, then the 
 * input channels may be named "Vocals" or "Guitar" or any other random (but hopefully meaningful) string.
 * If CHANNEL_NUMBER, then the string must represent a numeric value and will be parsed to an integer and
 * compared to the parsed label of the output channel.  Output channels must also use a numeric pattern
 * for their name.
 */
public enum MapperMode {

	/**
	 * Selects plain string matching or numeric matching of channel labels.
	 */
	CHANNEL_NAME, CHANNEL_NUMBER;
}
