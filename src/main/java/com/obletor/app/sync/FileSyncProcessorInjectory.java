/*
 * Guice singleton that creates FileSyncProcessor instances. It combines a caller-supplied take
 * file locator and progress consumer with transfer, file and checksum services drawn from injected
 * providers.
 */
package com.obletor.app.sync;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.client.transfer.HttpDownload;
import com.obletor.app.netcomm.client.transfer.HttpUpload;
import com.obletor.app.storage.common.FileService;
import com.obletor.core.util.ProgressConsumer;

@Singleton
public class FileSyncProcessorInjectory {

    private final Provider<HttpUpload> httpUploadProvider;
    private final Provider<HttpDownload> httpDownloadProvider;
    private final Provider<FileService> fileServiceProvider;
    private final Provider<ChecksumCalculator> checksumCalculatorProvider;

    @Inject
    public FileSyncProcessorInjectory(Provider<HttpUpload> httpUploadProvider,
                                      Provider<HttpDownload> httpDownloadProvider,
                                      Provider<FileService> fileServiceProvider,
                                      Provider<ChecksumCalculator> checksumCalculatorProvider) {
        this.httpUploadProvider = httpUploadProvider;
        this.httpDownloadProvider = httpDownloadProvider;
        this.fileServiceProvider = fileServiceProvider;
        this.checksumCalculatorProvider = checksumCalculatorProvider;
    }

    /**
     * Every call asks each of the four providers once, so each processor holds whatever
     * HttpUpload, HttpDownload, FileService and ChecksumCalculator the bindings give at that time.
     * The processor's completeUploads and completeDownloads calls act on those same transfer
     * objects, so the transfers it queued are finished through that processor.
     */
    public FileSyncProcessor createFileSyncProcessor(ProjectTakeFileLocator projectTakeFileLocator,
                                                     ProgressConsumer progressMonitor) {

        return new FileSyncProcessor(projectTakeFileLocator, progressMonitor, httpUploadProvider.get(), httpDownloadProvider.get(), fileServiceProvider.get(), checksumCalculatorProvider.get());
    }
}
