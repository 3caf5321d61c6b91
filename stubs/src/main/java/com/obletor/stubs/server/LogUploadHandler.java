/*
 * Stand-in for the maker's back-end server: takes the log files a program sends to support. The answer to
 * USER_LOGS_UPLOAD_REQUEST gives each named file an upload URL on this server; the file PUT to that URL is
 * kept in memory per user and file and reported on the console.
 */
package com.obletor.stubs.server;

import com.obletor.core.dto.netcomm.ServerFileItemDto;
import com.obletor.core.dto.netcomm.UserLogsUploadRequestDto;
import com.obletor.core.dto.netcomm.UserLogsUploadSummaryDto;
import com.obletor.core.netcomm.msg.dto.support.UserLogsUploadResultDto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class LogUploadHandler implements HttpHandler {

    static final String CONTEXT = "/logUpload/";

    private final InetAddress host;
    private final int port;
    // the paths handed out for upload: CONTEXT + user id + "/" + file name
    private final Set<String> offeredPaths = ConcurrentHashMap.newKeySet();
    // upload path -> the bytes received
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    LogUploadHandler(InetAddress host, int port) {
        this.host = host;
        this.port = port;
    }

    UserLogsUploadResultDto offer(String userId, UserLogsUploadRequestDto request) {
        List<ServerFileItemDto> logFiles = request.getLogFiles().stream()
                .<ServerFileItemDto>map(file -> file.toBuilder().url(uploadUrl(userId, file.getName())).build())
                .toList();
        return UserLogsUploadResultDto.builder()
                .success(true)
                .value(UserLogsUploadSummaryDto.builder().logFiles(logFiles).build())
                .build();
    }

    private String uploadUrl(String userId, String fileName) {
        String path = CONTEXT + userId + "/" + fileName;
        try {
            String url = new URI("http", null, host.getHostAddress(), port, path, null, null).toASCIIString();
            offeredPaths.add(path);
            return url;
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("No upload URL for " + fileName, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"PUT".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else if (!offeredPaths.contains(path)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = exchange.getRequestBody().readAllBytes();
                uploads.put(path, bytes);
                String[] userAndFile = path.substring(CONTEXT.length()).split("/", 2);
                System.out.printf("Log file from user %s: %s, %d bytes%n", userAndFile[0], userAndFile[1], bytes.length);
                exchange.sendResponseHeaders(200, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
