package com.mivorio.dev86290.app252483;

/**
 * Per-URL progress callback. Once finished is set, broadcasts stop and isComplete reports true to
 * the caller.
 */
final class ProgressTracker implements ProgressCallback {

    final FileDownloader downloader;
    boolean finished;
    private String url;
    private long bytesRead;

    ProgressTracker(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    // Reports progress while not finished, then tells whether it is finished
    @Override
    public final boolean isComplete(long val) {
        if (!finished) {
            // The running total kept by addBytes is the progress, and val the total length.
            downloader.broadcastProgress(url, bytesRead, val);
        }
        return finished;
    }

    // Adds to the count of bytes read
    @Override
    public final void addBytes(long val) {
        bytesRead += val;
    }
}
