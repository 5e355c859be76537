package com.mivorio.dev86290.app252483;

/**
 * Starts track playback on the service.
 */
final class PlayTrackRunnable implements Runnable {
    final AudioService service;
    final String key;

    PlayTrackRunnable(final AudioService svc, final String k) {
        super();
        service = svc;
        key = k;
    }

    /**
     * Interface method implemented to setup and start track loading.
     */
    @Override
    public final void run() {
        // Runs playTrack with the captured key on whichever thread this runnable is posted to.
        service.playTrack(key);
    }
}
