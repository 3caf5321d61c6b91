/*
 * Forwards upgrade to the wrapped IndexUpgrader, which rewrites the index segments in the current
 * format, behind a type this program can substitute.
 */
package com.obletor.app.storage.lucene;

import java.io.IOException;

import org.apache.lucene.index.IndexUpgrader;

public class LuceneSystemIndexUpgrader {
    private final IndexUpgrader indexUpgrader;

    public LuceneSystemIndexUpgrader(IndexUpgrader indexUpgrader) {
        this.indexUpgrader = indexUpgrader;
    }

    public void upgrade() throws IOException {
        indexUpgrader.upgrade();
    }
}
