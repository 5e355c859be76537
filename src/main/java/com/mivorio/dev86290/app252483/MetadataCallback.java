package com.mivorio.dev86290.app252483;

/**
 * Metadata callback listener implementation.
 */
final class MetadataCallback implements StreamMetadataListener {

    /**
     * The parent service implementation.
     */
    final AudioService service;

    /**
     * Constructor.
     * @param svc The service implementation to be notified.
     */
    MetadataCallback(final AudioService svc) {
        super();
        service = svc;
    }

    /**
     * Invoked on by the service when metadata loading has been completed.
     *
     * @param shoutcastArtist Primary artist value.
     * @param icecastArtist   Artist value used when the primary one is missing.
     */
    @Override
    public final void onMetadata(
        final String shoutcastArtist,
        final String icecastArtist
    ) {
        // Baseline of 10000 ms. The network-specific delay replaces it only if it is at least
        // 10000 ms; for example, 5000 leaves it at 10000.
        long metaDelay = 10000L;
        final boolean isWifi = NetworkUtils.isWifiConnected(service);
        final long wifiDelay = isWifi ? AudioService.METADATA_DELAY_WIFI : AudioService.METADATA_DELAY_MOBILE;
        if (wifiDelay >= 10000L) {
            metaDelay = wifiDelay;
        }

        // The first artist value wins. Null, empty or "unspecified" in any letter case counts as
        // missing.
        if ((null != shoutcastArtist && !"".equals(shoutcastArtist))
            && !"unspecified".equalsIgnoreCase(shoutcastArtist))
        {
            if(null == service.currentItem || !shoutcastArtist.equals(service.currentItem.getArtist())) {
                final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.artist = shoutcastArtist;
                service.currentItem = builder.build();
                final AudioType type = service.getAudioType();
                service.notifyTrackChanged(type);
                service.publishCurrentItem();
            }
            // Only this branch reports success, and it does not increase metadataRetryCount.
            service.onMetadataFound();
        } // if
        else {
            // The fallback artist is applied only when present and different from the current
            // artist.
            if ((null != icecastArtist && !"".equals(icecastArtist))
                && !"unspecified".equalsIgnoreCase(icecastArtist)
                && (null == service.currentItem || !icecastArtist.equals(service.currentItem.getArtist())))
            {
                final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.artist = icecastArtist;
                service.currentItem = builder.build();
                final AudioType type = service.getAudioType();
                service.notifyTrackChanged(type);
                service.publishCurrentItem();
            }

            // Incremented on every callback without a first artist, even when the fallback artist
            // was applied.
            ++service.metadataRetryCount;
            if (isWifi) {
                // The retry delay replaces the baseline and is capped at 60000 ms, so 90000
                // becomes 60000. The cap applies only on this branch.
                metaDelay = AudioService.METADATA_RETRY_DELAY_WIFI;
            } else {
                metaDelay = AudioService.METADATA_RETRY_DELAY_MOBILE;
            }

            if (metaDelay > 60000L) {
                metaDelay = 60000L;
            }
        }
        // Any pending check is cancelled before a new one is scheduled.
        service.cancelMetadataCheck();
        final int metaMaxAttempts = isWifi
            ? AudioService.MAX_METADATA_RETRIES_WIFI
            : AudioService.MAX_METADATA_RETRIES_MOBILE;
        // Rescheduling stops once metadataRetryCount reaches the limit for the current network, or
        // when the service has no current item. The count is not reset here.
        if (service.metadataRetryCount < metaMaxAttempts && null != service.currentItem) {
            service.scheduleMetadataCheck(service.currentItem.getUri(), metaDelay);
        }
        // Always called, whether or not another check was scheduled.
        service.onMetadataChecked();
    }
}
