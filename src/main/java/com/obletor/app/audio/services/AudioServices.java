/*
 * Brings up the audio stack at startup and stops the driver at exit. initialize runs its steps in
 * a fixed order: it requests capture access, loads and initializes the driver, and then loops
 * until the stored devices validate and primary audio starts. Only after that does it set up the
 * click output channels. If driver initialization throws, both device preferences are cleared and
 * the driver is reinitialized. Each failed start shows two setup stages before retrying, so
 * initialize does not return until a start succeeds.
 */
package com.obletor.app.audio.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.media.jni.common.MediaDevices;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.view.loader.ProjectViewLoader;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
public class AudioServices {
  private final AudioDriver audioDriver;
  private final PreferencesStore preferences;
  private final ProjectViewLoader viewLoader;
  private final ClickTonePlayer clickTonePlayer;
  private final MediaDevices mediaDevices;

  @Inject
  @SuppressWarnings("unused")
  public AudioServices(PreferencesStore preferences, ProjectViewLoader viewLoader,
    AudioDriver audioDriver, ClickTonePlayer clickTonePlayer, MediaDevices mediaDevices) {

    this.preferences = preferences;
    this.viewLoader = viewLoader;
    this.audioDriver = audioDriver;
    this.clickTonePlayer = clickTonePlayer;
    this.mediaDevices = mediaDevices;
  }

  public void initialize() {
    initializeMediaDevices();
    initializePrimaryAudio();
    ensurePrimaryAudioSettingsAreValid();
    clickTonePlayer.setupDefaultOutputChannels();
  }

  public void shutdown() {
    audioDriver.shutdown();
  }

  private void initializeMediaDevices() {
    mediaDevices.requestAudioCaptureAccess();
    mediaDevices.requestVideoCaptureAccess();
  }

  private void initializePrimaryAudio() {
    audioDriver.load();

    try {
      audioDriver.initialize();
    } catch (Throwable t) {
      log.error("Failed to initialize audio driver", t);
      preferences.setPlaybackDevice(null);
      preferences.setRecordingDevice(null);
      audioDriver.reinitialize();
    }
  }

  private void ensurePrimaryAudioSettingsAreValid() {
    // There is no retry limit. The loop ends only when startPrimaryAudio returns true, and each
    // attempt rereads both devices from preferences.
    while (!startPrimaryAudio()) {
      viewLoader.loadAndShowFxmlStage("/fxml/setup/InvalidAudioSetup.fxml");
      viewLoader.loadAndShowFxmlStage("/fxml/setup/SelectAudioDevices.fxml");
    }
  }

  private boolean startPrimaryAudio() {
    try {

      // Output is checked first, and input is not checked when output fails. A throw from either
      // check or from the start counts as failure.
      if (!validateOutput() || !validateInput()) {
        return false;
      }

      audioDriver.startPrimaryAudio();

      return true;

    } catch (Throwable t) {
      log.warn("Error occurred while validating audio driver preferences.", t);
      return false;
    }
  }

  private boolean validateInput() {
    var recordingDevice = preferences.getRecordingDevice();

    // A null recording device is invalid. An empty value passes without consulting the driver's
    // device list.
    if (recordingDevice == null) {
      return false;
    }

    if (recordingDevice.isEmpty()) {
      return true;
    }

    var inputDevices = audioDriver.listPrimaryInputDevices();
    return inputDevices.contains(recordingDevice);
  }

  private boolean validateOutput() {
    var playbackDevice = preferences.getPlaybackDevice();
    // There is no null or empty shortcut here: the stored playback device must appear in the
    // driver's output list.
    var outputDevices = audioDriver.listPrimaryOutputDevices();
    var validOutput = outputDevices.contains(playbackDevice);

    return validOutput;
  }
}
