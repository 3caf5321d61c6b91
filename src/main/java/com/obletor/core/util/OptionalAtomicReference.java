/*
 * Pairs Optional-style queries with a mutable AtomicReference, so one holder can be read, set and
 * cleared from several threads, with null standing for empty.
 */
package com.obletor.core.util;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

public class OptionalAtomicReference<T> implements Serializable {

    /**
     * Each accessor reads it once, so a single call sees one consistent value even if another
     * thread sets or clears it.
     */
    private final AtomicReference<T> atomicReference;

    public static <T> OptionalAtomicReference<T> empty() {
        return new OptionalAtomicReference<>();
    }

    public static <T> OptionalAtomicReference<T> of(T value) {
        return new OptionalAtomicReference<>(value);
    }

    /**
     * Present Optional becomes a filled holder, an empty one an empty holder.
     */
    public static <T> OptionalAtomicReference<T> of(Optional<T> value) {
        return value
                .map(OptionalAtomicReference::of)
                .orElseGet(OptionalAtomicReference::empty);
    }

    public static <T> OptionalAtomicReference<T> ofNullable(T value) {
        if (value == null) {
            return empty();
        } else {
            return of(value);
        }
    }

    private OptionalAtomicReference() {
        this.atomicReference = new AtomicReference<>();
    }

    /**
     * Passing null here gives an empty holder, the same as empty().
     */
    public OptionalAtomicReference(T value) {
        this.atomicReference = new AtomicReference<>(value);
    }

    public boolean isEmpty() {
        return atomicReference.get() == null;
    }

    public boolean isPresent() {
        return atomicReference.get() != null;
    }

    public T orElseThrow() {
        T value = atomicReference.get();
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * Maps a snapshot; a null mapper result yields an empty Optional.
     */
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return getValue().map(mapper);
    }

    public Optional<T> getValue() {
        return Optional.ofNullable(atomicReference.get());
    }

    public void ifPresent(Consumer<? super T> action) {
        // Read once so the null check and the action see the same value even if another thread
        // clears it in between.
        T value = atomicReference.get();
        if(value != null) {
            action.accept(value);
        }
    }

    public void set(T value) {
        // Setting null has the same effect as clear.
        atomicReference.set(value);
    }

    public void clear() {
        atomicReference.set(null);
    }
}
