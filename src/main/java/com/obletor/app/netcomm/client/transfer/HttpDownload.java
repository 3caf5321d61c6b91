/*
 * Starts HTTP GET downloads into files without blocking, then waits on them as a batch.
 * downloadFileAsync sends each request on a download-specific client. It wraps the file body
 * subscriber in a progress-reporting one sized from the content-length header, and it stores the
 * send future in a list. completeDownloads blocks on those futures in start order and turns
 * interruption, failure or a non-200 status into a FileDownloadException. Separately, a
 * handleAsync stage logs each result as it arrives.
 */
package com.obletor.app.netcomm.client.transfer;

import com.google.inject.Inject;
import com.obletor.app.netcomm.client.request.HttpClientFactory;
import com.obletor.core.util.ProgressConsumer;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandler;
import java.net.http.HttpResponse.BodyHandlers;
import java.net.http.HttpResponse.BodySubscriber;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HttpDownload {

    private final HttpClient httpClient;
    private final ProgressMonitorInjectory progressMonitorInjectory;
    /**
     * Futures of the downloads started through downloadFileAsync, kept in start order for
     * completeDownloads to await.
     */
    private final List<CompletableFuture<HttpResponse<Path>>> sendAsyncFutures;

    /**
     * Constructor.
     */
    @Inject
    public HttpDownload(HttpClientFactory httpClientFactory,
                        ProgressMonitorInjectory progressMonitorInjectory) {
        this.httpClient = httpClientFactory.createDownloadHttpClient();
        this.progressMonitorInjectory = progressMonitorInjectory;
        this.sendAsyncFutures = new ArrayList<>();
    }

    /**
     * Enqueue a download request as async which will begin immediately. The download will be saved to the
     * given path. The download can be awaited by using {@link HttpDownload#completeDownloads()}.
     * If an exception occurs during download it will be logged and the awaiting will throw this same exception.
     *
     * @param path location to save download to
     * @param downloadUri uri to download from
     * @param progressConsumer callback to perform progress updates, such as in UI
     */
    public void downloadFileAsync(Path path, String downloadUri, Optional<ProgressConsumer> progressConsumer) {
        // ofFileDownload treats the path as a directory and takes the file name from the
        // Content-Disposition header. CREATE with TRUNCATE_EXISTING means an existing file of that
        // name is overwritten from the start.
        BodyHandler<Path> fileDownload = BodyHandlers.ofFileDownload(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        URI uri = createUri(downloadUri);
        var request = HttpRequest.newBuilder(uri).GET().timeout(Duration.ofSeconds(120L)).build();

        // The handler runs once the response headers arrive and wraps the file subscriber in a
        // progress subscriber. With no content-length header, orElseThrow throws
        // NoSuchElementException inside the handler, and the download fails.
        var sendAsyncFuture = httpClient.sendAsync(request, responseInfo -> {
            BodySubscriber<Path> bodySubscriber = fileDownload.apply(responseInfo);
            long contentLength = responseInfo.headers()
                    .firstValueAsLong("content-length").orElseThrow();
            return progressMonitorInjectory.createDownloadProgressBodySubscriber(bodySubscriber, contentLength, progressConsumer);
        });
        // Logs each outcome on a separate asynchronous stage; completeDownloads awaits the send
        // future itself, not this stage.
        sendAsyncFuture.handleAsync((response, error) -> handleDownloadResult(response, error, downloadUri));
        sendAsyncFutures.add(sendAsyncFuture);
    }

    /**
     * Wait for all previous download requests to complete. Any exceptions are thrown through this method.
     */
    public void completeDownloads() {
        // The first failing future throws, so any later downloads are not awaited by this call.
        for (var sendAsyncFuture : sendAsyncFutures) {
            try {
                HttpResponse<Path> httpResponse = sendAsyncFuture.get();
                int statusCode = httpResponse.statusCode();
                // Only 200 counts as success; any other code, for example 404 or 206, throws.
                if (statusCode != 200) {
                    String message = String.format("Failed http response code=%d while download file", statusCode);
                    log.error(message);
                    throw new FileDownloadException(message);
                }
            } catch (InterruptedException e) {
                String message = "Interrupted while downloading file";
                log.error(message, e);
                throw new FileDownloadException(message, e);
            } catch (ExecutionException e) {
                String message = "Failure while downloading file";
                log.error(message, e);
                throw new FileDownloadException(message, e);
            }
        }
    }

    /**
     * Receives either a response or an error from handleAsync. A non-200 response throws
     * FileDownloadException within that stage; otherwise it logs the status, any error message and
     * completion, then returns the saved file's path.
     */
    private Path handleDownloadResult(HttpResponse<Path> response, Throwable error, String downloadUri) {
        if (response != null) {
            if (response.statusCode() != 200) {
                String message = String.format("Download failed due to invalid uri: %s", downloadUri);
                log.error(message, error);
                throw new FileDownloadException(message, error);
            }
            log.info("HTTP response code {} for download from {}", response.statusCode(), downloadUri);
        }
        if (error != null) {
            log.warn("Failed to download {} due to {}", downloadUri, error.getMessage());
        }
        log.info("Finished downloading {}", downloadUri);
        return response.body();
    }

    /**
     * Rethrows a syntax error as FileDownloadException, so a malformed address fails inside
     * downloadFileAsync before any request is sent.
     */
    private URI createUri(String downloadUri) {
        try {
            return new URI(downloadUri);
        } catch (URISyntaxException e) {
            String message = String.format("Download failed due to invalid uri: %s", downloadUri);
            log.error(message, e);
            throw new FileDownloadException(message, e);
        }
    }
}
