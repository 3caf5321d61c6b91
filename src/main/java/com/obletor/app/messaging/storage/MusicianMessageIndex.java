/*
 * Stores version-1 messages in a Lucene index and reads them back as current MessageDto objects.
 * Each message is one document holding its Gson JSON, its message name, a few exact-match string
 * fields and a sortable timestamp. Reading runs a query supplied by the subclass, sorted newest
 * first. For each document it picks the V1 class from the stored message name, parses the JSON
 * into that class and converts the result. The services shown call initialize before convertAll.
 */
package com.obletor.app.messaging.storage;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obletor.app.messaging.compat.MessageDtoV1;
import com.obletor.app.messaging.compat.MessageDtoV1Classes;
import com.obletor.app.storage.lucene.LuceneReader;
import com.obletor.app.storage.lucene.LuceneService;
import com.obletor.app.storage.lucene.LuceneWriter;
import com.obletor.core.dto.message.MessageDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortedNumericSortField;

public abstract class MusicianMessageIndex {

  private final LuceneService luceneService;

  /**
   * Gson instances are thread-safe, so one static instance serves every index.
   */
  private static final Gson GSON = new Gson();

  @Inject
  public MusicianMessageIndex(LuceneService luceneService) {
    this.luceneService = luceneService;
  }

  public void initialize() {
    luceneService.initializeIndex();
  }

  @Deprecated
  public void save(MessageDtoV1 messageDto, MessageStatus status) {
    // A new writer is opened and closed for each save.
    LuceneWriter luceneWriter = luceneService.createWriter();

    Document doc = createRequestDoc(messageDto, status);
    luceneWriter.save(messageDto.getId(), doc);

    luceneWriter.close();
  }

  public abstract <T extends MessageDto> List<T> convertAll();

  /**
   * T is unchecked because the cast below cannot verify it. A caller that expects the wrong
   * subtype gets a ClassCastException where it uses an element.
   */
  protected <T extends MessageDto> List<T> convertAll(Query query) {
    LuceneReader luceneSearcher = luceneService.createReader();

    luceneSearcher.search(
        query,
        getSorting());

    List<Document> documents = luceneSearcher.getResults();
    List<T> results = new ArrayList<>(documents.size());

    for (Document doc : documents) {
      MessageDtoV1 messageV1 = getV1DtoFromDoc(doc);
      T messageDto = (T) messageV1.convert();
      results.add(messageDto);
    }

    luceneSearcher.close();

    return results;
  }

  private Document createRequestDoc(MessageDtoV1 messageDto, MessageStatus status) {
    Document doc = new Document();
    String json = GSON.toJson(messageDto);

    doc.add(new Field("json", json, TextField.TYPE_STORED));
    // The message name is stored so that reading can map it back to its V1 class.
    doc.add(new StringField("requestType", messageDto.getMessageName(), Field.Store.YES));

    doc.add(new StringField("id", messageDto.getId(), Field.Store.YES));
    doc.add(new StringField("to", messageDto.getTo().getId(), Field.Store.YES));
    doc.add(new StringField("from", messageDto.getTo().getId(), Field.Store.YES));
    doc.add(new StringField("requestStatus", status.name(), Field.Store.YES));
    // The timestamp is kept only as doc values and is not stored, so it serves sorting but cannot
    // be read back from the document.
    doc.add(new SortedNumericDocValuesField("timestamp", messageDto.getTimestamp()));
    return doc;
  }

  private <T extends MessageDtoV1> T getV1DtoFromDoc(Document doc) {
    String json = doc.get("json");
    String requestType = doc.get("requestType");
    T dto = getMessageDtoV1(json, requestType);

    return dto;
  }

  private <T extends MessageDtoV1> T getMessageDtoV1(String json, String messageType) {
    Type dtoType = MessageDtoV1Classes.MESSAGE_TYPES_V1.get(messageType);
    T dto = GSON.fromJson(json, dtoType);
    return dto;
  }

  private Sort getSorting() {
    // reverse=true sorts descending, so timestamps 100, 300 and 200 come back as 300, 200, 100.
    SortField sortByTimeDescending = new SortedNumericSortField("timestamp", SortField.Type.LONG, true);
    Sort sort = new Sort();

    sort.setSort(sortByTimeDescending);

    return sort;
  }
}
