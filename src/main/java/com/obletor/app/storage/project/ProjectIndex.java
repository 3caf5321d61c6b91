/*
 * Keeps a searchable index of saved project descriptions, stored with Lucene in a "project-index"
 * folder under the default file location. Each DTO is written as one document that holds its full
 * JSON, its id and name as exact-match fields, and its save and open timestamps as sortable
 * values. A single writer is published through a future once initialize runs, and every write,
 * commit, delete and shutdown goes through it. Reads open a fresh reader, fetch every document
 * sorted by one timestamp, and rebuild ProjectInfo objects from the stored JSON.
 */
package com.obletor.app.storage.project;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.model.project.ProjectInfo;
import com.obletor.app.state.SaveStateCapture;
import com.obletor.app.state.SaveStateRestore;
import com.obletor.app.storage.common.FileService;
import com.obletor.app.storage.lucene.LuceneReader;
import com.obletor.app.storage.lucene.LuceneService;
import com.obletor.app.storage.lucene.LuceneWriter;
import com.obletor.core.dto.project.ProjectInfoDto;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortedNumericSortField;

@Singleton
public class ProjectIndex {

    /**
     * Shared service; initialize sets its index path, and both the writer and every reader are
     * created from it.
     */
    private final LuceneService luceneService;
    private final String rootDirectory;
    private static final Gson GSON = new Gson();
    private final SaveStateCapture save = new SaveStateCapture();
    private final SaveStateRestore restore = new SaveStateRestore();
    /**
     * Completed once by initialize; getLuceneWriter blocks on it, so any save, delete or shutdown
     * called earlier waits until initialize has run.
     */
    private final CompletableFuture<LuceneWriter> luceneWriterFuture = new CompletableFuture<>();

    @Inject
    public ProjectIndex(LuceneService luceneService, FileService fileService) {
        this.luceneService = luceneService;
        rootDirectory = fileService.getDefaultLocation();
    }

    public void initialize() {
        Path indexPath = Paths.get(rootDirectory, "project-index");
        luceneService.setIndexPath(indexPath);
        luceneService.initializeIndex();

        // The writer is created only after the path is set and the index initialized, and
        // completing the future releases any thread already waiting for it.
        LuceneWriter luceneWriter = luceneService.createWriter();
        luceneWriterFuture.complete(luceneWriter);
    }

    public void save(ProjectInfo projectInfo) {
        ProjectInfoDto projectInfoDto = save.capture(projectInfo);
        save(projectInfoDto);
    }

    public void save(ProjectInfoDto projectInfoDto) {
        writeDocument(projectInfoDto);
        // A single save commits immediately, while the list overload writes every document first
        // and commits once at the end.
        getLuceneWriter().commit();
    }

    public void save(List<ProjectInfoDto> projectInfoList) {
        for (ProjectInfoDto projectInfoDto : projectInfoList) {
            writeDocument(projectInfoDto);
        }

        getLuceneWriter().commit();
    }

    private void writeDocument(ProjectInfoDto projectInfoDto) {

        String projectId = projectInfoDto.getId();
        String projectInfoJson = GSON.toJson(projectInfoDto);

        Document document = new Document();
        // The full DTO is stored as JSON so getResults can rebuild it; id and name are indexed as
        // whole untokenized values, and the two timestamps are doc values used only for sorting,
        // not stored.
        document.add(new Field("json", projectInfoJson, TextField.TYPE_STORED));
        document.add(new StringField("id", projectId, Field.Store.YES));
        document.add(new StringField("name", projectInfoDto.getName(), Field.Store.YES));
        document.add(new SortedNumericDocValuesField("timestamp", projectInfoDto.getSaveTimestamp()));
        document.add(new SortedNumericDocValuesField("openTimestamp", projectInfoDto.getOpenTimestamp()));

        getLuceneWriter().save(projectId, document);
    }

    public List<ProjectInfo> findProjects() {
        LuceneReader luceneReader = luceneService.createReader();

        // Reads use the service directly rather than the writer future, so they do not wait for
        // initialize and rely on the index path it sets.
        luceneReader.search(new MatchAllDocsQuery(), getSorting("timestamp"));

        List<ProjectInfo> results = getResults(luceneReader);
        luceneReader.close();
        return results;
    }

    public List<ProjectInfo> findProjectsByMostRecentlyOpened() {
        LuceneReader luceneReader = luceneService.createReader();

        luceneReader.search(new MatchAllDocsQuery(), getSorting("openTimestamp"));

        List<ProjectInfo> results = getResults(luceneReader);
        luceneReader.close();
        return results;
    }

    public void delete(String projectId) {
        LuceneWriter luceneWriter = getLuceneWriter();
        luceneWriter.delete(projectId);
        luceneWriter.commit();
    }

    /**
     * Each hit's stored JSON is parsed back to a DTO, a ProjectInfo is built from its id, and
     * restore fills in the remaining fields, keeping the reader's sort order.
     */
    private List<ProjectInfo> getResults(LuceneReader luceneReader) {
        List<ProjectInfo> results = new ArrayList<>();
        for (Document document : luceneReader.getResults()) {
            String json = document.get("json");
            ProjectInfoDto resultDto = GSON.fromJson(json, ProjectInfoDto.class);
            ProjectInfo projectInfo = new ProjectInfo(resultDto.getId());
            restore.apply(resultDto, projectInfo);
            results.add(projectInfo);
        }

        return results;
    }

    private Sort getSorting(String field) {
        //Retrieve results ordered by the given timestamp field, newest first
        SortField sortByTimeDescending = new SortedNumericSortField(field, SortField.Type.LONG, true);
        Sort sort = new Sort();
        sort.setSort(sortByTimeDescending);
        return sort;
    }

    public void shutdown() {
        LuceneWriter luceneWriter = getLuceneWriter();
        luceneWriter.close();
    }

    private LuceneWriter getLuceneWriter() {
        try {
            // get has no timeout; both interruption and a failed future are rethrown as an
            // unchecked RuntimeException wrapping the cause.
            return luceneWriterFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
