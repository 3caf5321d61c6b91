/*
 * Puts each Lucene construction and static call behind an overridable instance method, so the
 * index lives on disk by default and a subclass can swap in memory. The service and the reader and
 * writer wrappers get their directories, writers, readers and searchers here and close through
 * here.
 */
package com.obletor.app.storage.lucene;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexUpgrader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class LuceneSystem {

    public Directory openDirectory(Path indexPath) throws IOException {
        return FSDirectory.open(indexPath);
    }

    public IndexWriterConfig createIndexWriterConfig(Analyzer analyzer) {
        var config = new IndexWriterConfig(analyzer);
        // Closing a writer also commits its pending changes.
        config.setCommitOnClose(true);
        return config;
    }

    public boolean indexExists(Directory directory) throws IOException {
        return DirectoryReader.indexExists(directory);
    }

    public LuceneSystemIndexUpgrader createIndexUpgrader(Directory directory,
                                                         IndexWriterConfig config) {
        // The true flag makes the upgrader delete older commits and keep only the upgraded one.
        return new LuceneSystemIndexUpgrader(
                new IndexUpgrader(directory, config, true)
        );
    }

    public IndexWriter createIndexWriter(Directory directory, IndexWriterConfig config) throws IOException {
        return new IndexWriter(directory, config);
    }

    public Analyzer createAnalyzer() {
        return new StandardAnalyzer();
    }

    public IndexSearcher createIndexSearcher(IndexReader reader) {
        return new IndexSearcher(reader);
    }

    public DirectoryReader openReader(Directory directory) throws IOException {
        // Fails when the directory has no commit, which is why the service creates the index
        // first.
        return DirectoryReader.open(directory);
    }

    public void close(IndexReader reader) throws IOException {
        reader.close();
    }

    public void close(IndexWriter writer) throws IOException {
        writer.close();
    }
    
}
