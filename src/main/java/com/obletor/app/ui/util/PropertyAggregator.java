package com.obletor.app.ui.util;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * <p>
 * System to provide the ability to aggregate a parent property based on a function
 * that accepts a "definable" number of observable properties as its parameter.
 * </p>
 *
 * <p>
 * The provided <code>Consumer</code> should handle how to apply the resulting value
 * to it's target property.
 * ie.
 *
 *      <code>(List<PropertyT> list) -> target.setValue(function.accept(list))</code>
 * </p>
 */
public class PropertyAggregator<PropertyT extends Property<ValueT>, ValueT> {
    /**
     * The properties being aggregated. aggregateFunction receives this live list, not a copy.
     */
    private final ObservableList<PropertyT> values = FXCollections.observableArrayList();
    private final ListChangeListener<PropertyT> listener = change -> handleListChange(change);
    // Strongly held so the weak wrapper below stays alive as long as this aggregator
    private final ChangeListener<ValueT> aggregationListener = (ob, ov, nv) -> runAggregation();
    /**
     * Properties hold only this weak wrapper, so they do not keep the aggregator reachable.
     */
    private final ChangeListener<? super ValueT> valueListener =
            new WeakChangeListener<>(aggregationListener);
    private final Consumer<List<PropertyT>> aggregateFunction;

    public PropertyAggregator(PropertyT aggregateProperty, Consumer<List<PropertyT>> aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
        values.addListener(listener);
    }

    private void handleListChange(ListChangeListener.Change<? extends PropertyT> change) {
        // One list change can carry several sub-changes. next() must be called before reading each
        // one, and aggregation runs once after all of them.
        while (change.next()) {
            if (change.wasRemoved()) {
                // Detached so that removed properties stop triggering aggregation.
                change.getRemoved().forEach(r -> r.removeListener(valueListener));
            }

            if (change.wasAdded()) {
                change.getAddedSubList().forEach(p -> p.addListener(valueListener));
            }
        }

        // Runs on every list change, including clear(), where the function receives an empty list.
        runAggregation();
    }

    private void runAggregation() {
        aggregateFunction.accept(values);
    }

    public void add(PropertyT property) {
        values.add(property);
    }

    public void remove(PropertyT property) {
        values.remove(property);
    }

    public void addAll(Collection<PropertyT> collection) {
        values.addAll(collection);
    }

    public void clear() {
        values.clear();
    }
}
