/*
 * Holds a track type name together with remembered input and output names keyed by number.
 * Remembering a number again replaces its earlier name, and asking for a number never remembered
 * returns null.
 */
package com.obletor.app.ui.controller.tracks;

import java.util.HashMap;
import java.util.Map;

public class TrackTypeProperties {
	private final String type;

	private final Map<Integer, String> rememberedInputs = new HashMap<Integer, String>();
	private final Map<Integer, String> rememberedOutputs = new HashMap<Integer, String>();

	public TrackTypeProperties(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getDefaultInput(int inputNumber) {
		return rememberedInputs.get(inputNumber);
	}

	public String getDefaultOutput(int outputNumber) {
		return rememberedOutputs.get(outputNumber);
	}

	public void rememberInput(int inputNumber, String inputName) {
		rememberedInputs.put(inputNumber, inputName);
	}

	public void rememberOutput(int outputNumber, String outputName) {
		rememberedOutputs.put(outputNumber, outputName);
	}
}
