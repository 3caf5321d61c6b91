package com.obletor.app.ui.util;

import com.obletor.app.ui.controller.export.ExportEncodingType;
import com.obletor.core.util.FileUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Utility to provide handlers for using the file-chooser dialog.
 */
public class FileChooserUtil {
    /**
     * Every encoding type passed to the dialogs needs an entry in all three maps. A missing key
     * makes get return null.
     */
    private static final Map<ExportEncodingType, String> DESCRIPTIONS = Map.of(
            ExportEncodingType.WAV, "Wave (*.wav)",
            ExportEncodingType.MP3, "MP3 (*.mp3)"
    );
    private static final Map<ExportEncodingType, String[]> EXTENSION_FILTERS = Map.of(
            ExportEncodingType.WAV, new String[] {"*.wav"},
            ExportEncodingType.MP3, new String[] {"*.mp3"}
    );
    private static final Map<ExportEncodingType, String> DEFAULT_EXTENSIONS = Map.of(
            ExportEncodingType.WAV, ".wav",
            ExportEncodingType.MP3, ".mp3"
    );

    /**
     * Opens a dialog to choosing an existing file.
     * @param node The node associated with the primary window; used to determine the parent.
     * @param initialDirectory The initial directory opened by the file-chooser.
     * @param initialFileName The initial file name provided by the file-chooser.
     * @param encodingType The encoder type for filtering file types.
     * @return The user-selected file, or null if none selected.
     */
    public File showOpenDialog(Node node, String initialDirectory, String initialFileName,
            ExportEncodingType encodingType) {
        FileChooser fileChooser = setupFileChooser(initialDirectory, initialFileName, encodingType);

        // The node must already be in a scene whose window is a Stage, which becomes the dialog's
        // owner.
        Stage primaryStage = (Stage)node.getScene().getWindow();
        // Returns null if the user cancels.
        return fileChooser.showOpenDialog(primaryStage);
    }

    /**
     * Opens a dialog to selecting an existing directory and the name of a file.
     * @param node The node associated with the primary window; used to determine the parent.
     * @param initialDirectory The initial directory opened by the file-chooser.
     * @param initialFileName The initial file name provided by the file-chooser.
     * @param encodingType The encoder type for filtering file types.
     * @return The user-selected file, or null if none selected.
     */
    public File showSaveDialog(Node node, String initialDirectory, String initialFileName,
            ExportEncodingType encodingType) {
        FileChooser fileChooser = setupFileChooser(initialDirectory, initialFileName, encodingType);

        Stage primaryStage = (Stage)node.getScene().getWindow();
        File selectedFile = fileChooser.showSaveDialog(primaryStage);

        // A cancelled dialog returns null before any path adjustment.
        if(selectedFile == null) {
            return null;
        }

        // The chosen path is passed to FileUtil.adjustFilePath with the type's default extension,
        // for example ".mp3" for MP3.
        Path path = FileUtil.adjustFilePath(selectedFile.toPath(), DEFAULT_EXTENSIONS.get(encodingType));
        File adjustedFile = path.toFile();

        return adjustedFile;
    }

    /**
     * Adds one extension filter per type, in the order given. initialDirectory must not be null,
     * because new File(null) throws.
     */
    private FileChooser setupFileChooser(String initialDirectory, String initialFileName,
                                ExportEncodingType ... fileTypes) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(initialDirectory));
        fileChooser.setInitialFileName(initialFileName);

        for(ExportEncodingType type : fileTypes) {
            addFileType(type, fileChooser);
        }

        return fileChooser;
    }

    private void addFileType(ExportEncodingType type, FileChooser fileChooser) {
        String description = DESCRIPTIONS.get(type);
        String[] extension = EXTENSION_FILTERS.get(type);
        FileChooser.ExtensionFilter extensions = new FileChooser.ExtensionFilter(description, extension);
        fileChooser.getExtensionFilters().add(extensions);
    }
    
}
