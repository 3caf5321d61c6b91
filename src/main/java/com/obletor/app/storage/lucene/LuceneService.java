/*
 * Holds the index path and one analyzer, prepares the index, and hands out wrapped writers and
 * readers whose directories all come from LuceneSystem. Call setIndexPath before anything else,
 * because every operation opens its directory from that path. Run initializeIndex before
 * createReader, since a reader cannot open a directory that has no commit. Every IOException is
 * logged and rethrown as LuceneStoreException.
 */
package com.obletor.app.storage.lucene;

import com.google.inject.Inject;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneService {
    private final LuceneSystem luceneSystem;
    private final LuceneReaderInjectory readerFactory;
    private final LuceneWriterInjectory writerFactory;
    private final Analyzer analyzer;

    private Path indexPath;

    @Inject
    public LuceneService(LuceneSystem luceneSystem,
                         LuceneReaderInjectory luceneReaderInjectory,
                         LuceneWriterInjectory luceneWriterInjectory) {
        this.luceneSystem = luceneSystem;
        this.readerFactory = luceneReaderInjectory;
        this.writerFactory = luceneWriterInjectory;
        // Built once and shared by every writer config, so all writers tokenize text the same way.
        this.analyzer = luceneSystem.createAnalyzer();
    }

    private static final Logger LOG
            = LoggerFactory.getLogger(LuceneService.class);

    public void setIndexPath(Path indexPath) {
        this.indexPath = indexPath;
    }

    public void initializeIndex() {
        try {
            // A fresh directory has nothing to upgrade, so this step only runs when an index is
            // already present.
            if (this.luceneSystem.indexExists(openDirectory())) {
                // A new config is built each time because an IndexWriterConfig cannot be shared by
                // two IndexWriters.
                var config = this.luceneSystem.createIndexWriterConfig(analyzer);
                var upgrader = this.luceneSystem.createIndexUpgrader(openDirectory(), config);
                upgrader.upgrade();
            }
        } catch (IOException e) {
            LOG.error("Exception occurred while upgrading Lucene IndexWriter", e);
            throw new LuceneStoreException(e);
        }

        try {
            var config = this.luceneSystem.createIndexWriterConfig(analyzer);

            // Opening and closing a writer under commit-on-close leaves at least an empty commit,
            // so readers can open the directory afterwards.
            IndexWriter writer = this.luceneSystem.createIndexWriter(openDirectory(), config);
            writer.close();
        } catch (IOException e) {
            LOG.error("Exception occurred while initializing Lucene IndexWriter", e);
            throw new LuceneStoreException(e);
        }
    }

    public LuceneWriter createWriter() {
        var config = this.luceneSystem.createIndexWriterConfig(analyzer);
        try {
            // The caller owns the returned writer and must close it, because it holds the
            // directory's write lock until then.
            var writer = this.luceneSystem.createIndexWriter(openDirectory(), config);
            return this.writerFactory.createLuceneWriter(writer);
        } catch (IOException e) {
            LOG.error("Exception occurred while creating Lucene IndexWriter", e);
            throw new LuceneStoreException(e);
        }
    }

    public LuceneReader createReader() {
        try {
            // The reader sees the index as of its latest commit; changes committed after this
            // point are not visible to it.
            var reader = this.luceneSystem.openReader(openDirectory());
            var luceneReader = this.readerFactory.createLuceneReader(reader,
                    this.luceneSystem.createIndexSearcher(reader));
            return luceneReader;
        } catch (IOException e) {
            LOG.error("Exception occurred while creating Lucene IndexReader", e);
            throw new LuceneStoreException(e);
        }
    }

    /**
     * Asks LuceneSystem for the directory again on every call; with the in-memory subclass, the
     * same path yields the same directory.
     */
    private Directory openDirectory() {
        try {
            return this.luceneSystem.openDirectory(this.indexPath);
        } catch (IOException e) {
            LOG.error("Exception occurred while opening directory", e);
            throw new LuceneStoreException(e);
        }
    }
}
