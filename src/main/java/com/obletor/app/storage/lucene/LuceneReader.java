/*
 * Wraps one open DirectoryReader and its IndexSearcher. A search stores up to 1000 hits in shared
 * state, so it must run before getResult or getResults, which load the stored documents for those
 * hits. If the search fails, the reader is closed through LuceneSystem before a
 * LuceneStoreException is thrown.
 */
package com.obletor.app.storage.lucene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneReader {
    private final DirectoryReader reader;
    private final IndexSearcher searcher;
    private final LuceneSystem luceneSystem;
    /**
     * Null until the first search, and each search replaces it, so the getters only see the latest
     * query's hits.
     */
    private ScoreDoc[] hits;

    private static final Logger LOG
            = LoggerFactory.getLogger(LuceneReader.class);

    public LuceneReader(DirectoryReader reader, IndexSearcher searcher,
                        LuceneSystem luceneSystem) {
        this.reader = reader;
        this.searcher = searcher;
        this.luceneSystem = luceneSystem;
    }

    public void search(Query query) {
        // A new Sort() orders hits by relevance score.
        search(query, new Sort());
    }

    public void search(Query query, Sort sorting) {
        try {
            // Only the top 1000 matches in the given order are kept; any further matches are not
            // returned.
            hits = searcher.search(query, 1000, sorting).scoreDocs;
        }
        catch (IOException e) {
            LOG.error("Exception occurred while searching", e);
            try {
                // The caller gets an exception instead of a usable reader, so the reader is closed
                // here. A failure to close is only logged, so the search error is the one thrown.
                luceneSystem.close(this.reader);
            }
            catch (IOException closeException) {
                LOG.error("Failed to close Lucene IndexReader during exception handling.",
                        closeException);
            }
            throw new LuceneStoreException(e);
        }
    }

    public void close() {
        try {
            luceneSystem.close(this.reader);
        }
        catch (IOException e) {
            LOG.error("Exception occurred while closing IndexReader", e);
            throw new LuceneStoreException(e);
        }
    }

    public Optional<Document> getResult() {
        Optional<Document> result;
        // Returns the first hit, which is the best match under the search's sort, and returns
        // empty when nothing matched.
        if (hits.length > 0) {
            try {
                var doc = this.searcher.doc(hits[0].doc);
                result = Optional.of(doc);
            }
            catch (IOException e) {
                LOG.error("Exception occurred while getting search result.", e);
                throw new LuceneStoreException(e);
            }
        }
        else {
            result = Optional.empty();
        }
        return result;
    }

    /**
     * Loads the stored document for each hit in hit order; the first IOException aborts the whole
     * list.
     */
    public List<Document> getResults() {
        try {
            List<Document> results = new ArrayList<>();
            for (ScoreDoc scoreDoc : hits) {
                Document doc = this.searcher.doc(scoreDoc.doc);
                results.add(doc);
            }
            return results;
        }
        catch (IOException e) {
            var msg = "Exception occurred while searching.";
            LOG.error(msg, e);
            throw new LuceneStoreException(e);
        }
    }

}
