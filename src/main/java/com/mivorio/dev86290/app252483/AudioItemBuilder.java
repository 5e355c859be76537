/*
 * Mutable builder for AudioItem. The empty constructor starts every text field as an empty string,
 * type as URI and duration as 0. The copy constructor takes every field from an existing item, and
 * build hands the builder to AudioItem.
 */
package com.mivorio.dev86290.app252483;

/**
 * Audio item builder implementation.
 */
public final class AudioItemBuilder {
    String title;
    String artist;
    String album;
    AudioType type;
    String uri;
    String source;
    String artwork;
    int duration;

    public AudioItemBuilder() {
        super();

        title = "";
        artist = "";
        album = "";
        type = AudioType.URI;
        uri = "";
        source = "";
        artwork = "";
        duration = 0;
    }

    /**
     * item must be non-null, since its fields are read directly.
     */
    public AudioItemBuilder(AudioItem item) {
        super();

        title = item.title;
        artist = item.artist;
        album = item.album;
        type = item.type;
        uri = item.uri;
        source = item.source;
        artwork = item.artwork;
        duration = item.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
