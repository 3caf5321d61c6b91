/*
 * Whether a note drag moves the whole note or resizes its end.
 */
package com.obletor.app.ui.view.midi;

enum NoteEditMode {
    MOVE,
    SIZE
}
