/*
 * Shows the service's stylesheet list as one comma-separated string in a text field. Reloading
 * parses that field back into entries and puts them in place of the list's contents. initialize
 * fills the field, and reload reads it back.
 */
package com.obletor.app.ui.controller.preferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.services.StylesheetService;
import com.obletor.app.ui.view.util.StageControl;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

@Singleton
public class StyleLoaderController extends StageController {

    @FXML
    private TextField styleList;
    @FXML
    private Button reload;

    private final StylesheetService stylesheetService;

    @Inject
    public StyleLoaderController(StylesheetService userInterfaceServices, StageControl stageControl) {
        super(stageControl);
        stylesheetService = userInterfaceServices;
    }

    @FXML
    public void initialize() {
        ObservableList<String> stylesheets = stylesheetService.stylesheets();
        StringBuilder stylesheetListBuilder = new StringBuilder();
        // Places ", " before every entry except the first. For example, [a.css, b.css] becomes
        // "a.css, b.css", and an empty list leaves the field empty.
        boolean notFirst = false;
        for (String stylesheet : stylesheets) {
            if (notFirst) {
                stylesheetListBuilder.append(", ");
            } else {
                notFirst = true;
            }
            stylesheetListBuilder.append(stylesheet);
        }
        styleList.setText(stylesheetListBuilder.toString());
    }

    @FXML
    public void reload() {
        String list = styleList.getText();
        // Splits on each comma plus any whitespace after it, so "a.css,  b.css" gives [a.css,
        // b.css]. Whitespace before a comma or at the start is kept, and an empty field gives one
        // empty-string entry.
        String[] styles = list.split(",\\s*");

        ObservableList<String> stylesheets = stylesheetService.stylesheets();

        // The list returned by the service is changed in place rather than replaced, so anything
        // holding that same list sees the new entries.
        stylesheets.clear();
        stylesheets.addAll(styles);

    }

}
