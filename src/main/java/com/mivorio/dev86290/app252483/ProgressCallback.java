package com.mivorio.dev86290.app252483;

/**
 * Download progress callback of DownloadHelper.download: addBytes after each chunk read,
 * isComplete with the total length (-1 when unknown); a true answer stops the download.
 */
interface ProgressCallback {
    void addBytes(long count);

    boolean isComplete(long totalBytes);
}
