/*
 * A text field that holds an integer. Typing is filtered to digits and minus signs. The text is
 * committed when focus is lost, and when getIntValue or setIntValue is called: it is parsed,
 * clamped to minValue..maxValue, stored in intValue and written back. Empty or unparsable text
 * reverts to lastValidValue.
 */
package com.obletor.app.ui.custom;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;

public class IntegerTextField extends TextField {
    private final IntegerProperty intValue = new SimpleIntegerProperty(0);
    /**
     * This is the last accepted text, shown again after bad input; it starts as "0", matching
     * intValue.
     */
    private String lastValidValue = "0";
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    /**
     * Only losing focus commits the text, so partial input such as "-" is allowed while the user
     * is typing.
     */
    private final ChangeListener<? super Boolean> listener = (observable, wasFocused, isFocused) -> {
        if (! isFocused) {acceptNewValue(getText());}
    };

    IntegerTextField(String defaultValue) {
        // Delegating first registers the focus listener before the default is committed.
        this();
        acceptNewValue(defaultValue);
    }
    public IntegerTextField() {
        focusedProperty().addListener(listener);
    }

    @Override
    public void replaceText(int start, int end, String text) {
        // The empty string matches, so deletions pass. Input such as "5-" is rejected here. A
        // sequence such as "--5" passes, but the commit then fails to parse it and reverts the
        // text.
        if (text.matches("[-]*\\d*")) {
            super.replaceText(start, end, text);
        }
    }

    @Override
    public void replaceSelection(String text) {
        // Only digits are accepted, so pasting "-5" over a selection is dropped entirely.
        if (text.matches("\\d*")) {
            super.replaceSelection(text);
        }
    }

    public int getIntValue() {
        // The visible text is committed first, so a value typed but not yet committed is counted.
        acceptNewValue(getText());
        return intValue.get();
    }

    public void setIntValue(int value) {
        acceptNewValue(Integer.toString(value));
    }

    /**
     * A new bound does not change the current value; it takes effect only at the next commit.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    private void acceptNewValue(String newValue) {
        if (newValue == null || newValue.length() == 0) {
            setText(lastValidValue);
        } else {
            try {
                // Example with min 0 and max 100: "250" gives max(250, 0) = 250, then min(250,
                // 100) = 100, so the text becomes "100". If min exceeds max, the result is max.
                // Text beyond the int range throws and reverts.
                int parsedInt = Math.min(Math.max(Integer.parseInt(newValue), minValue), maxValue);
                intValue.set(parsedInt);
                lastValidValue = Integer.toString(parsedInt);
                setText(lastValidValue);
            } catch (NumberFormatException nfe) {
                setText(lastValidValue);
            }
        }
    }
}
