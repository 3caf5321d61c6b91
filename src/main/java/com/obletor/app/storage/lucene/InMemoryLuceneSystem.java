/*
 * Keeps one in-memory RAMDirectory per index path, so reopening the same path returns the same
 * in-memory index, not a file-system directory.
 */
package com.obletor.app.storage.lucene;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

public class InMemoryLuceneSystem extends LuceneSystem {
    private final Map<Path, Directory> ramDirectories = new ConcurrentHashMap<>();

    @Override
    public Directory openDirectory(Path indexPath) throws IOException {
        return ramDirectories.computeIfAbsent(indexPath, path -> new RAMDirectory());
    }
}
