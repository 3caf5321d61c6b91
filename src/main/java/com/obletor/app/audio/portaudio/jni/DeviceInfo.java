/*
 * Describes one audio device as a mutable bean: its name, index, a label for each input and output
 * channel, default latencies, host API name and supported sample rates. supportsFullDuplex and
 * getAudioMode classify the device from the lengths of the two label arrays, and toString prints
 * both arrays through printList. Because of this, both arrays must be set before any of those
 * three calls.
 */
package com.obletor.app.audio.portaudio.jni;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
  private String name;
  private int deviceIndex;
  private String[] inputList;
  private String[] outputList;
  private double inputLatency;
  private double outputLatency;
  private String hostApi;
  /**
   * Starts as an empty list, so addSampleRate works even when setSampleRates was never called.
   */
  private List<Integer> sampleRates = new ArrayList<>();

  public DeviceInfo() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getDeviceIndex() {
    return deviceIndex;
  }

  public void setDeviceIndex(int index) {
    this.deviceIndex = index;
  }

  public String[] getInputs() {
    return inputList;
  }

  public String[] getOutputs() {
    return outputList;
  }

  public void setInputs(String[] inputNames) {
    this.inputList = inputNames;
  }

  public void setOutputs(String[] outputNames) {
    this.outputList = outputNames;
  }

  public void setDefaultInputLatency(double inputLatency) {
    this.inputLatency = inputLatency;
  }

  public void setDefaultOutputLatency(double outputLatency) {
    this.outputLatency = outputLatency;
  }

  public double getDefaultInputLatency() {
    return this.inputLatency;
  }

  public double getDefaultOutputLatency() {
    return this.outputLatency;
  }

  public void setHostApi(String hostApi) {
    this.hostApi = hostApi;
  }

  public String getHostApi() {
    return this.hostApi;
  }

  public void setSampleRates(List<Integer> sampleRates) {
    // Copies the argument, so later addSampleRate calls change this copy and not the caller's
    // list.
    this.sampleRates = new ArrayList<>(sampleRates);
  }

  public void addSampleRate(int sampleRate) {
    this.sampleRates.add(sampleRate);
  }

  public List<Integer> getSampleRates() {
    // Returns the internal list itself, so a caller that changes it also changes this device's
    // rates.
    return this.sampleRates;
  }

  public boolean supportsFullDuplex() {
    return inputList.length > 0 && outputList.length > 0;
  }

  /**
   * Determine the audio mode supported by this device.
   *
   * @return A valid {@link DeviceAudioMode} or null if it cannot be determined.
   */
  public DeviceAudioMode getAudioMode() {
    // Stays null when both arrays are empty, which happens for a device that reports zero input
    // and zero output channels.
    DeviceAudioMode mode = null;
    if (inputList.length > 0 && outputList.length > 0) {
      mode = DeviceAudioMode.FULL_DUPLEX;
    } else if (inputList.length > 0) {
      mode = DeviceAudioMode.INPUT_ONLY;
    } else if (outputList.length > 0) {
      mode = DeviceAudioMode.OUTPUT_ONLY;
    }
    return mode;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Device: ").append(name).append("\n");
    buffer.append("\tInputs:");
    printList(buffer, inputList);
    buffer.append("\tOutputs:");
    printList(buffer, outputList);
    return buffer.toString();
  }

  private void printList(StringBuffer buffer, String[] items) {
    boolean isFirst = true;
    // Joins the items with commas, each item preceded by a space. For example, {"Input 1","Input
    // 2"} appends " Input 1, Input 2\n", and an empty array appends only the newline.
    for (String item:items) {
      if (isFirst) {
        isFirst = false;
      } else {
        buffer.append(',');
      }
      buffer.append(" ").append(item);
    }
    buffer.append('\n');
  }
}
