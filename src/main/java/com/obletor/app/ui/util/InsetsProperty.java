/*
 * Mirrors an Insets object property as four double properties that others can read or bind to but
 * not set. Values are copied at construction and again on every change. When the source becomes
 * null, all four drop to zero.
 */
package com.obletor.app.ui.util;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;

/**
 * Observable view of an Insets instance.
 */
public class InsetsProperty {
    
    private final SimpleDoubleProperty top;
    private final SimpleDoubleProperty right;
    private final SimpleDoubleProperty bottom;
    private final SimpleDoubleProperty left;
    
    public InsetsProperty(ObjectProperty<Insets> insetsProperty) {
        top = new SimpleDoubleProperty();
        right = new SimpleDoubleProperty();
        bottom = new SimpleDoubleProperty();
        left = new SimpleDoubleProperty();
        
        // The listener only sees later changes, so the current value is copied here. A null start
        // leaves all sides at 0.
        Insets insets = insetsProperty.get();
        
        if (insets != null) {
            setValues(insets);
        }
        
        // The source property keeps this listener, and through it this object, reachable for as
        // long as the source lives.
        insetsProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                setValues(newValue);
            } else {
                clearValues();
            }
        });
    }
    
    /**
     * Returns a read-only view that follows top but cannot change it.
     */
    public ReadOnlyDoubleProperty topProperty() {
        return ReadOnlyDoubleProperty.readOnlyDoubleProperty(top);
    }
    
    public ReadOnlyDoubleProperty rightProperty() {
        return ReadOnlyDoubleProperty.readOnlyDoubleProperty(right);
    }
    
    public ReadOnlyDoubleProperty bottomProperty() {
        return ReadOnlyDoubleProperty.readOnlyDoubleProperty(bottom);
    }
    
    public ReadOnlyDoubleProperty leftProperty() {
        return ReadOnlyDoubleProperty.readOnlyDoubleProperty(left);
    }

    /**
     * Sides are updated one at a time, so a listener on one side may still see old values on the
     * others.
     */
    private void setValues(Insets insets) {
        top.set(insets.getTop());
        right.set(insets.getRight());
        bottom.set(insets.getBottom());
        left.set(insets.getLeft());
    }
    
    private void clearValues() {
        top.set(0);
        right.set(0);
        bottom.set(0);
        left.set(0);
    }
    
}
