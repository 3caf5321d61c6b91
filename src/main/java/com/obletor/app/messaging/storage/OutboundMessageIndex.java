/*
 * Points a message index at the outbox folder under the storage root. It reads back only messages
 * whose status is WAITING_TO_SEND or SENDING, newest first, by building a Lucene OR query over the
 * requestStatus field.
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

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

@Singleton
public class OutboundMessageIndex extends MusicianMessageIndex {

  private final String rootDirectory;

  @Inject
  public OutboundMessageIndex(LuceneService luceneService, FileService fileService) {
    super(luceneService);

    rootDirectory = fileService.getDefaultLocation();
    Path path = Paths.get(rootDirectory, "requests", "outbox");
    // The path is set on the injected LuceneService, so reads go to root/requests/outbox.
    luceneService.setIndexPath(path);
  }

  @Override
  public <T extends MessageDto> List<T> convertAll() {
    Query statusQuery = createInQuery(MessageStatus.WAITING_TO_SEND, MessageStatus.SENDING);
    return convertAll(statusQuery);
  }

  private BooleanQuery createInQuery(final MessageStatus... statusList) {
    final BooleanQuery.Builder statusBuilder = new BooleanQuery.Builder();
    // With only SHOULD clauses, a minimum of one makes this an OR. A document matches when its
    // requestStatus equals any listed status, and an empty list matches nothing.
    statusBuilder.setMinimumNumberShouldMatch(1);

    for (final MessageStatus status : statusList) {
      // requestStatus is indexed as a StringField, so a TermQuery on the exact enum name matches
      // it.
      statusBuilder.add(
          createTermQuery("requestStatus", status.name()),
          BooleanClause.Occur.SHOULD);
    }

    final BooleanQuery statusQuery = statusBuilder.build();

    return statusQuery;
  }

  private TermQuery createTermQuery(
      final String term,
      final String value) {
    return new TermQuery(
        new Term(term, value));
  }
}
