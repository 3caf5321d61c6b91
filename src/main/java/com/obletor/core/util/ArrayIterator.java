/*
 * Walks a caller's array in index order, one element per next call, reading the stored array
 * reference directly so later writes to the array are seen.
 */
package com.obletor.core.util;

import java.util.Iterator;

public class ArrayIterator<T> implements Iterator<T> {

    private final T[] elements;
    private int pos;

    public ArrayIterator(T[] elements) {
        this.elements = elements;
        pos = 0;
    }

    @Override
    public boolean hasNext() {
        return pos < elements.length;
    }

    @Override
    public T next() {
        // Returns the element, then advances; calling past the end throws
        // ArrayIndexOutOfBoundsException from the array access.
        return elements[pos++];
    }
}
