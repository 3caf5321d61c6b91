/*
 * Holds the state shared by the musician dialogs: the FXML-bound name, id and button controls and
 * the musician being shown. Closing goes through StageController's closeWindow.
 */
package com.obletor.app.ui.controller.members;

import com.obletor.app.musician.Musician;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class BaseMusicianController extends StageController
{
    @FXML protected Button updateButton;

    @FXML protected Button closeButton;

    @FXML protected TextField name;

    /**
     * Subclasses fill this in. It stays null until they do, and getMusician returns that null.
     */
    protected Musician musician;

    public BaseMusicianController(StageControl stageControl)
    {
        super(stageControl);
    }

    @FXML protected TextField id;

    public Musician getMusician()
    {
        return musician;
    }

    @FXML
    public void close()
    {
        this.closeWindow();
    }
}
