/*
 * Controller for the edit-musician dialog. It fills the fields from a musician and writes only the
 * edited name back on save.
 */
package com.obletor.app.ui.controller.members;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.musician.Musician;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;

/**
 * As a Guice singleton, one controller instance serves every injection, so each setMusician call
 * replaces the musician set before.
 */
@Singleton
public class EditMusicianController extends BaseMusicianController
{
    @Inject
    public EditMusicianController(StageControl stageControl)
    {
        super(stageControl);
    }

    /**
     * Must run after FXML injection has filled the fields and before save, which dereferences this
     * musician.
     */
    public void setMusician(Musician musician)
    {
        this.musician = musician;
        this.name.setText(musician.getName());
        this.id.setText(musician.getId());
    }

    @FXML
    public void save()
    {
        // Only the name is copied back; the id field is shown but never read.
        this.musician.setName(this.name.getText());
        this.closeWindow();
    }
}
