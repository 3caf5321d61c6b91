package com.obletor.app.netcomm.client.transfer;

import com.google.inject.Inject;
import com.obletor.app.netcomm.client.request.HttpClientFactory;
import com.obletor.core.util.ProgressConsumer;

import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HttpUpload {

    private final HttpClient httpClient;
    private final ProgressMonitorInjectory progressMonitorInjectory;

    private final List<CompletableFuture<HttpResponse<String>>> sendAsyncFutures;

    /**
     * Constructor.
     */
    @Inject
    public HttpUpload(HttpClientFactory httpClientFactory, ProgressMonitorInjectory progressMonitorInjectory) {
        this.progressMonitorInjectory = progressMonitorInjectory;
        this.httpClient = httpClientFactory.createUploadHttpClient();
        this.sendAsyncFutures = new ArrayList<>();

    }

    /**
     * Enqueue an upload request as async which will begin immediately. The upload can be awaited by using
     * {@link HttpUpload#completeUploads()}.
     * If an exception occurs during upload it will be logged and the awaiting will throw this same exception.
     *
     * @param filePath file to upload
     * @param uploadUri uri to upload to
     * @param progressConsumer callback to perform progress updates, such as in UI
     * @return future of the http response
     */
    public CompletableFuture<HttpResponse<String>> uploadFileAsync(Path filePath, String uploadUri, Optional<ProgressConsumer> progressConsumer) {
        var fileBodyPublisher = createFileBodyPublisher(filePath, progressConsumer);
        var sendAsyncFuture = uploadBody(uploadUri, fileBodyPublisher);
        return sendAsyncFuture;
    }

    /**
     * Enqueue a content upload request as async which will begin immediately. The upload can be awaited by using
     * {@link HttpUpload#completeUploads()}.
     * If an exception occurs during upload it will be logged and the awaiting will throw this same exception.
     * @param bytes bytes of content upload
     * @param uploadUri uri to upload to
     * @return future of the http response
     */
    public CompletableFuture<HttpResponse<String>> uploadContentAsync(byte[] bytes, String uploadUri) {
        var fileBodyPublisher = BodyPublishers.ofByteArray(bytes);
        var sendAsyncFuture = uploadBody(uploadUri, fileBodyPublisher);
        return sendAsyncFuture;
    }

    /**
     * Wait for all previous upload requests to complete. Any exceptions are thrown through this method.
     */
    public void completeUploads() {
        for (var sendAsyncFuture : sendAsyncFutures) {
            try {
                HttpResponse<String> httpResponse = sendAsyncFuture.get();
                int statusCode = httpResponse.statusCode();
                if (statusCode != 200) {
                    String message = String.format("Failed http response code=%d while uploading file", statusCode);
                    log.error(message);
                    throw new FileUploadException(message);
                }
            } catch (InterruptedException e) {
                String message = "Interrupted while uploading file";
                log.error(message, e);
                throw new FileUploadException(message, e);
            } catch (ExecutionException e) {
                String message = "Failure while uploading file";
                log.error(message, e);
                throw new FileUploadException(message, e);
            }
        }
        sendAsyncFutures.clear();
    }

    private CompletableFuture<HttpResponse<String>> uploadBody(String uploadUri, BodyPublisher fileBodyPublisher) {
        URI uri = createUri(uploadUri);
        log.info("Uploading {}", uploadUri);
        var request = HttpRequest.newBuilder(uri)
                .PUT(fileBodyPublisher)
                .timeout(Duration.ofSeconds(120L))
                .build();

        var sendAsyncFuture = httpClient.sendAsync(request, BodyHandlers.ofString());
        sendAsyncFutures.add(sendAsyncFuture);
        sendAsyncFuture.handleAsync((response, error) -> handleUploadResult(response, error, uploadUri));
        return sendAsyncFuture;
    }

    private URI createUri(String uploadUri) {
        try {
            return new URI(uploadUri);
        } catch (URISyntaxException e) {
            String message = String.format("Upload failed due to invalid uri: %s", uploadUri);
            log.error(message, e);
            throw new FileUploadException(message, e);
        }
    }

    private BodyPublisher createFileBodyPublisher(Path filePath, Optional<ProgressConsumer> progressConsumer) {
        try {
            BodyPublisher uploadPublisher = BodyPublishers.ofFile(filePath);
            long contentLength = uploadPublisher.contentLength();
            BodyPublisher loggingPublisher = progressMonitorInjectory.createUploadProgressBodyPublisher(uploadPublisher,
                    contentLength, progressConsumer);
            return loggingPublisher;
        } catch (FileNotFoundException e) {
            String message = String.format("Upload failed due to file not found: %s", filePath);
            log.error(message, e);
            throw new FileUploadException(message, e);
        }
    }

    private String handleUploadResult(HttpResponse<String> response, Throwable error, String uploadUri) {
        if (response != null) {
            if (response.statusCode() != 200) {
                String message = String.format("Upload failed due to invalid uri: %s", uploadUri);
                log.error(message, error);
                throw new FileUploadException(message, error);
            }
            log.debug("HTTP response code {} for upload to {}", response.statusCode(), uploadUri);
        }
        if (error != null) {
            log.info("Failed to upload file due to {}", error.getMessage());
        }
        log.info("Finished uploading {}", uploadUri);
        return response.body();
    }
}
