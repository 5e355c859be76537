package com.mivorio.dev86290.app252483;

/**
 * Stops media service playback of a track.
 */
final class StopTrackRunnable implements Runnable {
    final AudioService service;
    final String key;

    StopTrackRunnable(final AudioService svc, final String k) {
        super();
        service = svc;
        key = k;
    }

    /**
     * Interface method implemented to stop the track.
     */
    @Override
    public final void run() {
        // Runs stopTrack with the captured key on whichever thread this runnable is posted to.
        service.stopTrack(key);
    }
}
