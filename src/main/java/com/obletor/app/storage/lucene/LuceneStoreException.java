/*
 * An unchecked exception that carries a Lucene IOException as its cause.
 */
package com.obletor.app.storage.lucene;

import java.io.IOException;

public class LuceneStoreException extends RuntimeException {

    public LuceneStoreException(IOException e) {
        super(e);
    }
}
