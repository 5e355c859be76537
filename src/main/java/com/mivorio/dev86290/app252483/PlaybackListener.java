/*
 * Receives stream check results for AudioService. A result with a non-empty stream title replaces
 * the current item's artist when it differs, notifies and publishes the change, and schedules the
 * next check after a network-dependent delay. A missing or empty result, or an empty title, stops
 * the track at the stream checker's URL.
 */
package com.mivorio.dev86290.app252483;

/**
 * Interface implemented when track info is retrieved.
 */
final class PlaybackListener implements StreamCheckCallback {
    final AudioService service;

    PlaybackListener(final AudioService svc) {
        super();

        service = svc;
    }

    /**
     * Called when a stream test is completed.
     *
     * @param info ShoutcastStatus retrieved from the stream data.
     */
    @Override
    public final void onStreamChecked(final ShoutcastStatus info) {
        // The service learns the check finished before the result is examined, on every path.
        service.onStreamChecked();
        if (null != info && info != ShoutcastStatus.empty()) {
            final String uri = info.getStreamTitle();
            if (null != uri && !"".equals(uri)) {
                if(null == service.currentItem || !uri.equals(service.currentItem.getArtist())) {
                    final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.artist = uri;
                    service.currentItem = builder.build();
                    final AudioType type = service.getAudioType();
                    service.notifyTrackChanged(type);
                    service.publishCurrentItem();
                }

                // A Wi-Fi connection picks the Wi-Fi delay constant; any other state picks the
                // mobile one.
                final long testDelay = NetworkUtils.isWifiConnected(service)
                    ? AudioService.STREAM_CHECK_DELAY_WIFI
                    : AudioService.STREAM_CHECK_DELAY_MOBILE;
                service.scheduleStreamCheck
                (
                    service.currentItem.getUri(),
                    testDelay
                );
                // Returning here keeps a good result from falling through to the stop below.
                return;
            }
        }
        // Stopping needs the stream checker's URL, so with no checker a failed check changes
        // nothing.
        if(null != service.streamChecker) {
            service.stopTrack(service.streamChecker.getUrl());
        }
    }
}
