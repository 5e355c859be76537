package com.mivorio.dev86290.app252483;

/**
 * Metadata extraction listener.
 */
final class MetadataListener implements MetadataResultListener {

    final AudioService service;

    MetadataListener(final AudioService svc) {
        super();

        service = svc;
    }

    /**
     * If metadata was able to be extracted, notifies AudioTrackListeners
     * of the current track via a state change.
     *
     * @param metadata The metadata event information.
     */
    @Override
    public final void onMetadataResult(final MetadataResult metadata) {
        // Compared by identity with the empty() sentinel. An empty result leaves the current item
        // unchanged.
        if (null != metadata && metadata != MetadataResult.empty()) {
            final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            // Only the artist is taken from the metadata; every other field is kept from the
            // current item.
            builder.artist = metadata.getArtist();
            service.currentItem = builder.build();
            final AudioType type = service.getAudioType();
            service.notifyTrackChanged(type);

            service.publishCurrentItem();
        }
        // Called for every result, including the empty one.
        service.onLocalMetadataLoaded();
    } // #onMetadataResult(MetadataResult)
}
