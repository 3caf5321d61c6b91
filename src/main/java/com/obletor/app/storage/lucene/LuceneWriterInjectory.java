/*
 * A Guice singleton that wraps a given IndexWriter in a LuceneWriter, fetching a LuceneSystem from
 * the provider each time so the binding's scope decides which instance the writer closes through.
 */
package com.obletor.app.storage.lucene;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.apache.lucene.index.IndexWriter;

@Singleton
public class LuceneWriterInjectory {
    private final com.google.inject.Provider<LuceneSystem> luceneSystemProvider;

    @Inject
    public LuceneWriterInjectory(com.google.inject.Provider<LuceneSystem> luceneSystemProvider) {
        this.luceneSystemProvider = luceneSystemProvider;
    }

    public LuceneWriter createLuceneWriter(IndexWriter indexWriter) {
        return new LuceneWriter(indexWriter, luceneSystemProvider.get());
    }

}
