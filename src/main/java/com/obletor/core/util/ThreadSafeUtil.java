package com.obletor.core.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ThreadSafeUtil {

	/**
     * Make a new thread-safe copy of the provided collection that is safe during iteration and cannot be modified.
     * @return the contents of the provided collection as an unmodifiable list.
     */
    static <T> List<T> immutableList(Collection<T> list) {
        // The copy is taken first, so later changes to the source are not seen. The wrapper
        // rejects all writes.
        return Collections.unmodifiableList(new CopyOnWriteArrayList<>(list));
    }

}
