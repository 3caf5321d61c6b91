package com.obletor.app.ui.util;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;

/**
 * Defines useful utility bindings for JavaFX.
 */
public interface ExtraBindings {
    
    /**
     * Configures a BooleanBinding to return true when a property's value equals any object in
     * a given list.
     * @param <T> The type for the property being watched.
     * @param dependentProperty The property to watch.
     * @param firstValue At least one value to watch for.
     * @param otherValues Optional; additional values to watch for.
     * @return A BooleanBinding that evaluates to true when a property has a particular value.
     */
    @SafeVarargs
    public static <T> BooleanBinding bindValueIn(ObjectProperty<T> dependentProperty, 
            T firstValue, T... otherValues) {
        // Compares with equals against the property's current value.
        BooleanBinding bindings = Bindings.equal(firstValue, dependentProperty);
        
        for(T value : otherValues) {
            // Each extra value adds an "or", so the binding is true if any value matches. With no
            // extra values, only firstValue is checked.
            bindings = bindings.or(Bindings.equal(value, dependentProperty));
        }
        
        return bindings;
    }
    
    /**
     * Bind all properties
     * @param firstValue At least one value to watch for.
     * @param secondValue At least one value to watch for.
     * @param otherValues Optional; additional values to watch for.
     * @return A BooleanBinding that evaluates to true when all properties are True.
     */
    public static BooleanBinding allTrue(BooleanBinding firstValue, BooleanBinding secondValue, 
            BooleanBinding... otherValues) {
        // Each extra binding adds an "and", so every binding must be true. With none extra, it is
        // just first and second.
        BooleanBinding bindings = firstValue.and(secondValue);
        
        for(BooleanBinding value : otherValues) {
            bindings = bindings.and(value);
        }
        
        return bindings;
    }
}
