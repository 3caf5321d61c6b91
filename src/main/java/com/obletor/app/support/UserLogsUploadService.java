/*
 * Uploads recent application logs in two stages: it first sends the server a list of log file
 * names, then uploads each file the server answers with to the URL given for it. Compressed .gz
 * logs and snapshot copies of current .log files, both modified within the last week, are listed.
 * Once all uploads finish, the caller's handler gets the server's success flag.
 */
package com.obletor.app.support;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.app.netcomm.client.ClientComm;
import com.obletor.app.netcomm.client.request.UserLogsUploadRequestMessage;
import com.obletor.app.netcomm.client.transfer.HttpUpload;
import com.obletor.app.storage.common.FileService;
import com.obletor.core.dto.netcomm.ServerFileItemDto;
import com.obletor.core.dto.netcomm.UserLogsUploadRequestDto;
import com.obletor.core.dto.netcomm.UserLogsUploadSummaryDto;
import com.obletor.core.netcomm.msg.dto.support.UserLogsUploadResultDto;
import com.obletor.core.util.SystemTime;

import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * Uploads user logs
 */
@Slf4j
@Singleton
public class UserLogsUploadService {
    private static final Path LOGS_DIRECTORY = Paths.get("logs");
    /**
     * Equals 604,800,000 ms; the product fits in an int before widening to long.
     */
    private static final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;

    private final ProfileControl profileControl;
    private final FileService fileService;
    private final ClientComm clientComm;
    private final HttpUpload httpUpload;
    private final SystemTime systemTime;

    @Inject
    public UserLogsUploadService(
        ProfileControl profileControl,
        FileService fileService,
        ClientComm clientComm,
        HttpUpload httpUpload,
        SystemTime systemTime) {
        this.profileControl = profileControl;
        this.fileService = fileService;
        this.clientComm = clientComm;
        this.httpUpload = httpUpload;
        this.systemTime = systemTime;
    }

    public void uploadUserLogs(Consumer<Boolean> completionHandler) {
        UserLogsUploadRequestDto.UserLogsUploadRequestDtoBuilder<?, ?> builder = UserLogsUploadRequestDto.builder();
        // Zipped logs are listed before active-log snapshots, so they come first in the request; a
        // failure to list the logs directory surfaces here as a RuntimeException and no request is
        // sent.
        addZippedLogs(builder);
        addActiveLogs(builder);
        UserLogsUploadRequestDto uploadRequest = builder.requestorId(profileControl.getCurrentUserId()).build();

        UserLogsUploadRequestMessage requestMessage = UserLogsUploadRequestMessage.builder()
            .requestDto(uploadRequest)
            .responseCallback(result -> processResult(result, completionHandler))
            .build();

        // The server's reply triggers processResult, which does the actual file uploads.
        clientComm.sendRequest(requestMessage);
    }

    private void addActiveLogs(UserLogsUploadRequestDto.UserLogsUploadRequestDtoBuilder<?, ?> builder) {
        listLogFiles()
            .filter(path -> shouldUpload(path, ".log"))
            .forEachOrdered(file -> captureActiveLogSnapshot(file, builder));
    }

    private void captureActiveLogSnapshot(Path file, UserLogsUploadRequestDto.UserLogsUploadRequestDtoBuilder<?, ?> builder) {
        // A file named app.log is copied to app.log-active in the same directory, replacing any
        // earlier copy; the copy is what gets uploaded, and its -active suffix keeps it out of the
        // .log filter next time.
        String activeFileName = file.getFileName().toString() + "-active";
        try {
            fileService.copy(file, LOGS_DIRECTORY.resolve(activeFileName), StandardCopyOption.REPLACE_EXISTING);
            // We only add the file AFTER successfully copying the file
            builder.addLogFile(ServerFileItemDto.builder().name(activeFileName).build());
        } catch (IOException e) {
            // On a failed copy the file is simply left out of the request.
            String message = String.format("Failed to copy file '%s' for upload", activeFileName);
            log.error(message, e);
        }
    }

    private void addZippedLogs(UserLogsUploadRequestDto.UserLogsUploadRequestDtoBuilder<?, ?> builder) {
        listLogFiles()
            .filter(path -> shouldUpload(path, ".gz"))
            .forEachOrdered(path -> builder.addLogFile(ServerFileItemDto.builder().name(path.toFile().getName()).build()));
    }

    private boolean shouldUpload(Path path, String suffix) {
        // A file qualifies only if its name ends with the suffix and it was modified strictly
        // after now minus one week.
        long oneWeekAgo = systemTime.currentTimeMillis() - ONE_WEEK;
        return path.toFile().getName().endsWith(suffix) && path.toFile().lastModified() > oneWeekAgo;
    }

    private void processResult(UserLogsUploadResultDto result, Consumer<Boolean> completionHandler) {
        // Upload File
        List<CompletableFuture<?>> futures = new ArrayList<>();
        // if success process if not log an error
        if(result.getSuccess()) {
            UserLogsUploadSummaryDto uploadSummaryDto = result.getValue();


            // Each returned name is resolved under the logs directory and checked before upload;
            // names that normalize outside it, such as ../x, or to the directory itself, are
            // skipped.
            for(ServerFileItemDto fileItem : uploadSummaryDto.getLogFiles()) {
                String fileName = fileItem.getName();
                Path location = LOGS_DIRECTORY.resolve(fileName);
                if (!isInsideLogsDirectory(location)) {
                    log.error(String.format("Skipping upload of '%s': not a file in the logs directory", fileName));
                    continue;
                }
                // Uploads are started without waiting and collected so they can all be awaited
                // below.
                CompletableFuture<HttpResponse<String>> uploadFuture = httpUpload.uploadFileAsync(
                    location, fileItem.getUrl(), Optional.of(new FileUploadProgressLogger(fileName)));
                futures.add(uploadFuture);
            }
        }
        else {
            log.error("User log upload request to server returned success=false");
        }
        // Runs on both branches; on failure the list is empty and it returns at once.
        waitForCompletion(futures);
        // The handler gets the server's flag, not the upload outcomes; individual upload failures
        // are only logged.
        completionHandler.accept(result.getSuccess());
    }

    private boolean isInsideLogsDirectory(Path path) {
        // Both paths are made absolute against the working directory and normalized, so ..
        // segments are resolved before the prefix check.
        Path base = LOGS_DIRECTORY.toAbsolutePath().normalize();
        Path resolved = path.toAbsolutePath().normalize();
        return resolved.startsWith(base) && !resolved.equals(base);
    }

    private void waitForCompletion(List<CompletableFuture<?>> futures) {
        // Futures are awaited one by one; a failed one is logged and the rest are still awaited.
        futures.forEach(f -> {
            try {
                f.get();
            } catch (InterruptedException | ExecutionException e) {
                log.error("failure occurred while waiting for upload");
            }
        });
    }

    private Stream<Path> listLogFiles() {
        try {
            return fileService.list(LOGS_DIRECTORY);
        }
        catch (IOException e) {
            log.error("Failed to list log files", e);
            // Rethrown unchecked so the stream-building callers need not handle IOException.
            throw new RuntimeException("Failed to list log files", e);
        }
    }
}
