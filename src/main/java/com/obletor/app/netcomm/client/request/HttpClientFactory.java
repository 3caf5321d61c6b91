/*
 * Creates java.net.http clients and request bodies. As a Guice singleton it owns two single-thread
 * executors made once in the constructor. Every upload client shares the first executor and every
 * download client shares the second, while createHttpClient uses the JDK default.
 */
package com.obletor.app.netcomm.client.request;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.core.util.CustomThreadFactory;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Singleton
public class HttpClientFactory {

    private final ExecutorService httpUploadExecutor;
    private final ExecutorService httpDownloadExecutor;

    @Inject
    public HttpClientFactory() {
        CustomThreadFactory uploadThreadFactory = new CustomThreadFactory("http-upload", true);
        httpUploadExecutor = Executors.newFixedThreadPool(1, uploadThreadFactory);

        CustomThreadFactory downloadThreadFactory = new CustomThreadFactory("http-download", true);
        httpDownloadExecutor = Executors.newFixedThreadPool(1, downloadThreadFactory);
    }

    public HttpClient createHttpClient() {
        return HttpClient.newHttpClient();
    }

    public HttpClient createUploadHttpClient() {
        return HttpClient.newBuilder()
                .executor(httpUploadExecutor)
                .build();
    }

    public HttpClient createDownloadHttpClient() {
        return HttpClient.newBuilder()
                .executor(httpDownloadExecutor)
                .build();
    }

    /**
     * A heap buffer goes to ofByteArray as its backing array, with offset = arrayOffset + position
     * and length = remaining. For example, position 10 and limit 50 give offset 10 and length 40,
     * and the position is left unchanged. Direct and read-only buffers expose no array, so their
     * remaining bytes are copied into a new array, which moves the position to the limit.
     */
    public HttpRequest.BodyPublisher createBodyPublisher(ByteBuffer byteBuffer) {
        HttpRequest.BodyPublisher bodyPublisher;
        int contentLength = byteBuffer.remaining();
        if (byteBuffer.hasArray()) {
            bodyPublisher = HttpRequest.BodyPublishers.ofByteArray(byteBuffer.array(),
                    byteBuffer.arrayOffset() + byteBuffer.position(), contentLength);
        } else {
            byte[] rawBytes = new byte[contentLength];
            byteBuffer.get(rawBytes);
            bodyPublisher = HttpRequest.BodyPublishers.ofByteArray(rawBytes);
        }
        return bodyPublisher;
    }

}
