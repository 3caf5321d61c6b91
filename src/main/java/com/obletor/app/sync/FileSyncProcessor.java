/*
 * Moves project and take files between local storage and the server URLs named in sync and restore
 * summaries. Transfers are started asynchronously through HttpUpload and HttpDownload, and each
 * public operation ends with completeUploads or completeDownloads for the batch it queued. Take
 * paths come from the audio or MIDI TakeFileLocator of the supplied ProjectTakeFileLocator. A take
 * download is skipped when the local file's checksum already matches the server's. The single
 * ProgressConsumer is handed to every file transfer, but not to the project content upload.
 */
package com.obletor.app.sync;

import com.obletor.app.model.take.TakeFileLocator;
import com.obletor.app.netcomm.client.transfer.HttpDownload;
import com.obletor.app.netcomm.client.transfer.HttpUpload;
import com.obletor.app.storage.common.FileService;
import com.obletor.core.dto.netcomm.ProjectDataSyncSummaryDto;
import com.obletor.core.dto.netcomm.ProjectRestoreSummaryDto;
import com.obletor.core.dto.netcomm.ServerMediaItemDto;
import com.obletor.core.dto.project.AudioProjectDto;
import com.obletor.core.util.GsonUtil;
import com.obletor.core.util.ProgressConsumer;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FileSyncProcessor {

    private final ProjectTakeFileLocator fileLocator;
    private final ProgressConsumer progressMonitor;
    private final HttpUpload httpUpload;
    private final HttpDownload httpDownload;
    private final FileService fileService;
    private final ChecksumCalculator checksumCalculator;

    public FileSyncProcessor(ProjectTakeFileLocator fileLocator,
                             ProgressConsumer progressMonitor,
                             HttpUpload httpUpload,
                             HttpDownload httpDownload,
                             FileService fileService,
                             ChecksumCalculator checksumCalculator) {
        this.fileLocator = fileLocator;
        this.progressMonitor = progressMonitor;
        this.fileService = fileService;
        this.checksumCalculator = checksumCalculator;
        this.httpUpload = httpUpload;
        this.httpDownload = httpDownload;
    }

    /**
     * Queues all uploads and calls completeUploads before any download is queued.
     */
    public void syncTakeFiles(ProjectDataSyncSummaryDto syncSummaryDto) {
        uploadTakes(syncSummaryDto);
        restoreTakeFiles(syncSummaryDto);
    }

    /**
     * The DTO is serialized to JSON bytes and sent as content with no progress consumer;
     * completeUploads then finishes it.
     */
    public void uploadProjectFile(AudioProjectDto audioProjectDto, String projectUploadUrl) {
        httpUpload.uploadContentAsync(GsonUtil.toJsonBytes(audioProjectDto), projectUploadUrl);
        httpUpload.completeUploads();
    }

    /**
     * projectPath is passed straight to the downloader as the target.
     */
    public void downloadProjectFile(Path projectPath, String projectDownloadUrl) {
        httpDownload.downloadFileAsync(projectPath, projectDownloadUrl, Optional.of(progressMonitor));
        httpDownload.completeDownloads();
    }

    /**
     * Public variant for restores. It uses the same audio-then-MIDI order as the private sync
     * variant below and ends with one completeDownloads covering both lists.
     */
    public void restoreTakeFiles(ProjectRestoreSummaryDto restoreSummaryDto) {
        downloadAudioTakes(restoreSummaryDto.getRequiredAudioDownloads());
        downloadMidiTakes(restoreSummaryDto.getRequiredMidiDownloads());
        httpDownload.completeDownloads();
    }

    private void restoreTakeFiles(ProjectDataSyncSummaryDto syncSummaryDto) {
        downloadAudioTakes(syncSummaryDto.getRequiredAudioDownloads());
        downloadMidiTakes(syncSummaryDto.getRequiredMidiDownloads());
        httpDownload.completeDownloads();
    }

    private void downloadAudioTakes(List<ServerMediaItemDto> requiredAudioDownloads) {
        restoreTakeFiles(requiredAudioDownloads, fileLocator.getAudioTakeFileLocator());
    }

    private void downloadMidiTakes(List<ServerMediaItemDto> requiredMidiDownloads) {
        restoreTakeFiles(requiredMidiDownloads, fileLocator.getMidiTakeFileLocator());
    }

    private void restoreTakeFiles(List<ServerMediaItemDto> downloadList, TakeFileLocator takeFileLocator) {
        // Downloads target the vault location; the per-take path is used only for the
        // already-downloaded check.
        final Path vaultLocation = takeFileLocator.getVaultLocation();

        for (ServerMediaItemDto takeMediaItem : downloadList) {
            Path takePath = takeFileLocator.getTakeLocation(takeMediaItem.getId());

            // Example: a take whose file is missing or unreadable, or whose MD5 differs from the
            // ETag, is queued; one whose MD5 equals the ETag is skipped.
            if (!alreadyDownloaded(takeMediaItem, takePath)) {
                httpDownload.downloadFileAsync(vaultLocation, takeMediaItem.getUrl(), Optional.of(progressMonitor));
            }
        }
    }

    // A local take counts as downloaded when its MD5 matches the server's ETag.
    private boolean alreadyDownloaded(ServerMediaItemDto audioDownload, Path takePath) {
        // Any exception while opening or hashing the file counts as not downloaded, so the take is
        // fetched again instead of failing the sync.
        if (fileService.exists(takePath)) {
            try {
                InputStream inputStream = fileService.openAsInputStream(takePath);
                String md5 = checksumCalculator.calculateMd5(inputStream);
                return md5.equals(audioDownload.getETag());
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Upload sources are the local take paths for each id. Audio uploads are queued before MIDI
     * uploads, and one completeUploads covers both.
     */
    private void uploadTakes(ProjectDataSyncSummaryDto syncSummaryDto) {
        TakeFileLocator audioTakeFileLocator = fileLocator.getAudioTakeFileLocator();

        for (ServerMediaItemDto audioUpload : syncSummaryDto.getRequiredAudioUploads()) {
            Path path = audioTakeFileLocator.getTakeLocation(audioUpload.getId());
            httpUpload.uploadFileAsync(path, audioUpload.getUrl(), Optional.of(progressMonitor));
        }

        TakeFileLocator midiTakeFileLocator = fileLocator.getMidiTakeFileLocator();

        for (ServerMediaItemDto midiUpload : syncSummaryDto.getRequiredMidiUploads()) {
            Path path = midiTakeFileLocator.getTakeLocation(midiUpload.getId());
            httpUpload.uploadFileAsync(path, midiUpload.getUrl(), Optional.of(progressMonitor));
        }

        httpUpload.completeUploads();
    }

}
