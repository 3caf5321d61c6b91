/*
 * Logs a named file's upload percentage, only for progress values that are multiples of 10.
 */
package com.obletor.app.support;

import com.obletor.core.util.ProgressConsumer;

import lombok.extern.slf4j.Slf4j;

/**
 * Logs the progress of a file upload
 */
@Slf4j
public class FileUploadProgressLogger implements ProgressConsumer {

    private final String fileName;

    public FileUploadProgressLogger(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void accept(long progress, long total) {
        if(progress % 10 == 0) {
            // Integer division truncates: progress 30 of 70 gives 3000 / 70 = 42%.
            long percentComplete = ((progress * 100) / total);
            log.info(String.format("%s upload %d%% complete", fileName, percentComplete));
        }
    }
}
