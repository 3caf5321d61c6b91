/*
 * Runs a local HTTP server on a free port and checks the byte counts that the client's download
 * and upload code reports or sends. Any PUT to the server records its Content-Length header and
 * drains the body. Any other method gets 300,000 zero bytes sent as a take.wav attachment. Each
 * test waits on completeDownloads or completeUploads before reading what the callback or the
 * server captured.
 */
package com.obletor.app.netcomm.client.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obletor.app.netcomm.client.request.HttpClientFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferProgressTest {
    /**
     * The served body size, and the total a finished download must report.
     */
    private static final int TAKE_LENGTH = 300_000;

    private final HttpClientFactory httpClientFactory = new HttpClientFactory();
    private final ProgressMonitorInjectory progressMonitorInjectory = new ProgressMonitorInjectory();
    private HttpServer server;
    private String uploadedContentLength;
    private String url;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is built afterwards from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/take", exchange -> {
            if (exchange.getRequestMethod().equals("PUT")) {
                // Set on the server's handler thread and read by the test only after the upload
                // has been completed.
                uploadedContentLength = exchange.getRequestHeaders().getFirst("Content-Length");
                // Drains the whole body before answering, so the client can send its full length.
                exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
                // A length of -1 sends the 200 status with no response body.
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=take.wav");
                exchange.sendResponseHeaders(200, TAKE_LENGTH);
                exchange.getResponseBody().write(new byte[TAKE_LENGTH]);
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/take";
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void aDownloadReportsTheBytesReceived(@TempDir Path vault) {
        // A one-element array, because the callback lambda cannot assign a local variable.
        long[] downloaded = new long[1];
        HttpDownload httpDownload = new HttpDownload(httpClientFactory, progressMonitorInjectory);
        httpDownload.downloadFileAsync(vault, url, Optional.of((size, total) -> downloaded[0] = size));
        httpDownload.completeDownloads();

        // The last size passed to the callback must equal the full 300,000 bytes.
        assertEquals(TAKE_LENGTH, downloaded[0]);
    }

    @Test
    void aTakeOverTwoGigabytesIsUploadedWithItsWholeLength(@TempDir Path vault) throws Exception {
        Path take = vault.resolve("long.wav");
        try (RandomAccessFile file = new RandomAccessFile(take.toFile(), "rw")) {
            // 3,000,000,000 bytes is above Integer.MAX_VALUE (2,147,483,647), so any length held
            // in an int would be truncated.
            file.setLength(3_000_000_000L);
        }

        HttpUpload httpUpload = new HttpUpload(httpClientFactory, progressMonitorInjectory);
        httpUpload.uploadFileAsync(take, url, Optional.empty());
        httpUpload.completeUploads();

        // The header arrives as text, so it is compared as the decimal string.
        assertEquals("3000000000", uploadedContentLength);
    }
}
