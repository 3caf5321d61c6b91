/*
 * Appends a suffix to a path's file name unless the name already ends with it; resolveSibling
 * keeps the parent directory, so "dir/song" with ".wav" becomes "dir/song.wav".
 */
package com.obletor.core.util;

import java.nio.file.Path;

public class FileUtil {

    public static Path adjustFilePath(Path path, String suffix) {
        if (path.getFileName().toString().endsWith(suffix)) {
            return (path);
        } else {
            return path.resolveSibling(path.getFileName().toString() + suffix);
        }
    }

}
