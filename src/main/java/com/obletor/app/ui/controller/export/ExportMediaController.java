/*
 * Runs the export dialog: the user picks an encoding type and a target file, then the set
 * arrangement is written there. A save dialog, seeded with the exports directory and a default
 * name, fills the name and location fields and stores the chosen directory. Changing the type
 * rewrites the suffix of the name. Export stays disabled until both fields hold text, and a
 * successful write shows an alert with closeWindow as its callback. setArrangement must be called
 * before choosing a file or exporting, because both read the arrangement.
 */
package com.obletor.app.ui.controller.export;

import com.google.inject.Inject;
import com.obletor.app.audio.export.AudioExport;
import com.obletor.app.control.CurrentProject;
import com.obletor.app.model.arrangement.Arrangement;
import com.obletor.app.model.arrangement.ArrangementStep;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.FileChooserUtil;
import com.obletor.app.ui.view.util.StageControl;

import java.io.File;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

public class ExportMediaController extends StageController {

  private static final String SELECT_FILE_PROMPT = "<Select File>";
  private static final String SELECT_LOCATION_PROMPT = "<Select Location>";

  @FXML private ChoiceBox<ExportEncodingType> type;
  @FXML private Button selectFile;
  @FXML private TextField fileName;
  @FXML private TextField fileLocation;
  @FXML private Button export;
  @FXML private Button cancel;

  private final CurrentProject currentProject;
  private final PreferencesStore preferencesStore;
  private final FileChooserUtil fileChooserUtil;
  private final AudioExport audioExport;

  /**
   * Stays null until setArrangement runs; both getDefaultFileName and export use it.
   */
  private Arrangement<? extends ArrangementStep> arrangement;

  @Inject
  public ExportMediaController(
      CurrentProject currentProject,
      PreferencesStore preferencesStore,
      FileChooserUtil fileChooserUtil,
      AudioExport audioExport,
      StageControl stageControl) {
    super(stageControl);
    this.currentProject = currentProject;
    this.preferencesStore = preferencesStore;
    this.fileChooserUtil = fileChooserUtil;
    this.audioExport = audioExport;
  }

  @FXML
  public void initialize() {
    // disable export until both file name and location are set
    export
        .disableProperty()
        .bind(
            Bindings.or(
                Bindings.isEmpty(fileName.textProperty()),
                Bindings.isEmpty(fileLocation.textProperty())));

    fileName.setPromptText(SELECT_FILE_PROMPT);
    fileLocation.setPromptText(SELECT_LOCATION_PROMPT);

    type.getItems().addAll(ExportEncodingType.values());
    // WAV is selected before the listener below is attached, so this initial selection does not
    // touch the empty file name.
    type.getSelectionModel().select(ExportEncodingType.WAV);

    // update filename for type selection change
    type.getSelectionModel()
        .selectedItemProperty()
        .addListener((ob, ov, nv) -> switchFilenameForType());
  }

  public void setArrangement(Arrangement<? extends ArrangementStep> arrangement) {
    this.arrangement = arrangement;
  }

  public void chooseFile() {
    ExportEncodingType encodingType = type.getSelectionModel().getSelectedItem();
    String name = getDefaultFileName();

    File selectedFile =
        fileChooserUtil.showSaveDialog(
            fileName, preferencesStore.getExportsDirectory(), name, encodingType);
    // On a null result, the fields keep their previous values.
    if (selectedFile != null) {
      setSelectedFile(selectedFile);
    }

    // resize the window whenever the file name or location fields change width
    sizeToScene();
    fileName.widthProperty().addListener((ChangeListener<Number>) (ob, ov, nv) -> sizeToScene());
    fileLocation
        .widthProperty()
        .addListener((ChangeListener<Number>) (ob, ov, nv) -> sizeToScene());
  }

  private String getDefaultFileName() {
    String currentName = fileName.getText();

    // A name already in the field wins, so reopening the chooser keeps the user's name. Only an
    // empty field gets a generated default.
    if (currentName.isEmpty()) {
      String projectName =
          currentProject.getCurrentProject().getProjectInfo().getName();
      ExportEncodingType encodingType = type.getSelectionModel().getSelectedItem();

      String defaultFileName =
          String.format(
              "%s - %s.%s", projectName, arrangement.getName(), encodingType.getSuffix());

      // Deletes every character in the class, slashes included. For example, project "Demo",
      // arrangement "Mix A/B" and WAV give "Demo - Mix A/B.wav", which becomes "Demo - Mix
      // AB.wav".
      return defaultFileName.replaceAll("[<>:\"/\\\\|?*]", "");
    } else {
      return currentName;
    }
  }

  private void switchFilenameForType() {
    String fullName = fileName.getText();
    // An empty name is left empty so the chooser can still build a default later.
    if (!fullName.isEmpty()) {
      updateFilenameForType(fullName);
    }
  }

  private void updateFilenameForType(String fullName) {
    ExportEncodingType encodingType = type.getSelectionModel().getSelectedItem();
    String encodingSuffix = encodingType.getSuffix();

    int fileSuffixIndex = fullName.lastIndexOf('.');
    // Only the text after the last dot is replaced: "song.wav" becomes "song.mp3" and
    // "my.take.wav" becomes "my.take.mp3". A dot at index 0, as in ".wav", counts as no suffix and
    // gives ".wav.mp3".
    if (fileSuffixIndex > 0) {
      String nameWithoutSuffix = fullName.substring(0, fileSuffixIndex);
      fileName.setText(String.format("%s.%s", nameWithoutSuffix, encodingSuffix));
    } else {
      fileName.setText(String.format("%s.%s", fullName, encodingSuffix));
    }
  }

  private void setSelectedFile(File selectedFile) {
    fileName.setText(selectedFile.getName());
    String selectedDirectory = selectedFile.getParent();
    fileLocation.setText(selectedDirectory);

    // save selection for future
    preferencesStore.setExportsDirectory(selectedDirectory);
  }

  public void export() {
    ExportEncodingType encodingType = type.getSelectionModel().getSelectedItem();
    // The success alert below is reached only if writeToFile returns normally; an exception from
    // it skips the message.
    File file = new File(new File(fileLocation.getText()), fileName.getText());

    audioExport.writeToFile(arrangement, file, encodingType);

    showAlert(
        "Success",
        String.format("Successfully exported audio to %s", file.getName()),
        Alert.AlertType.INFORMATION,
        this::closeWindow);
  }

  public void cancel() {
    closeWindow();
  }
}
