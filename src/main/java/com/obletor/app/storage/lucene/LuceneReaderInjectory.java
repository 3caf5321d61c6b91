/*
 * A Guice singleton that pairs a caller-supplied reader and searcher with a LuceneSystem to build
 * each LuceneReader.
 */
package com.obletor.app.storage.lucene;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;

@Singleton
public class LuceneReaderInjectory {
    private final com.google.inject.Provider<LuceneSystem> luceneSystemProvider;

    @Inject
    public LuceneReaderInjectory(com.google.inject.Provider<LuceneSystem> luceneSystemProvider) {
        this.luceneSystemProvider = luceneSystemProvider;
    }

    public LuceneReader createLuceneReader(DirectoryReader reader, IndexSearcher searcher) {
        // The provider is asked on every call, so the binding's scope decides which LuceneSystem
        // each reader closes through.
        return new LuceneReader(reader, searcher, luceneSystemProvider.get());
    }

}
