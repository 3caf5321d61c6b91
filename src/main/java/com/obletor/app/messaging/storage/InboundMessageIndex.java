/*
 * Points a message index at the inbox folder under the storage root and reads back every indexed
 * message with no filter, for the one-time inbox migration.
 */
package com.obletor.app.messaging.storage;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.lucene.LuceneService;
import com.obletor.core.dto.message.MessageDto;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.lucene.search.MatchAllDocsQuery;

@Singleton
public class InboundMessageIndex extends MusicianMessageIndex {

  private final String rootDirectory;

  @Inject
  public InboundMessageIndex(LuceneService luceneService, FileService fileService) {
    super(luceneService);
    rootDirectory = fileService.getDefaultLocation();
    Path path = Paths.get(rootDirectory, "requests", "inbox");
    // The path is set on the injected LuceneService, so this index reads from root/requests/inbox.
    luceneService.setIndexPath(path);
  }

  @Override
  public <T extends MessageDto> List<T> convertAll() {
    return convertAll(new MatchAllDocsQuery());
  }
}
