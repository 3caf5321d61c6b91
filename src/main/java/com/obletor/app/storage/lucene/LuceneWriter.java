/*
 * Wraps one IndexWriter to save, replace and remove documents keyed by their "id" term. Changes
 * stay pending until commit is called, or until close when the config is LuceneSystem's
 * commit-on-close one. Every IOException is logged and rethrown as LuceneStoreException.
 */
package com.obletor.app.storage.lucene;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneWriter {
    private final LuceneSystem luceneSystem;
    private final IndexWriter writer;

    private static final Logger LOG
            = LoggerFactory.getLogger(LuceneWriter.class);

    public LuceneWriter(IndexWriter writer, LuceneSystem luceneSystem) {
        this.writer = writer;
        this.luceneSystem = luceneSystem;
    }

    public void save(String id, Document doc) throws LuceneStoreException {
        try {
            // Deleting by id first makes save replace instead of duplicate. This only works if doc
            // itself has an indexed "id" field equal to id; otherwise later saves and deletes will
            // not match it.
            delete(id);
            this.writer.addDocument(doc);
        } catch (IOException e) {
            LOG.error("Failed to store document id={}", id, e);
            throw new LuceneStoreException(e);
        }
    }

    public void delete(String id) throws LuceneStoreException {
        try {
            // An exact term match, so the id must be indexed as a single untokenized value for
            // this delete to find it.
            this.writer.deleteDocuments(new Term("id", id));
        } catch (IOException e) {
            LOG.error("Failed to delete document id={}", id, e);
            throw new LuceneStoreException(e);
        }
    }

    public void commit() throws LuceneStoreException {
        try {
            this.writer.commit();
        } catch (IOException e) {
            LOG.error("Failed to commit index writer.");
            throw new LuceneStoreException(e);
        }
    }

    public void close() {
        try {
            // Releases the write lock, and under a commit-on-close config it also commits any
            // pending changes.
            this.luceneSystem.close(this.writer);
        } catch  (IOException e) {
            LOG.error("Failed to close Lucene IndexWriter", e);
            throw new LuceneStoreException(e);
        }
    }

}
