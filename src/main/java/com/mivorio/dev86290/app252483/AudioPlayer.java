package com.mivorio.dev86290.app252483;

import android.media.MediaPlayer;

/**
 * The audio service's media player. A live stream cannot seek, so it reports no SEEK_TO.
 */
final class AudioPlayer extends MediaPlayer
{
    final boolean seekable;

    AudioPlayer(boolean seekable)
    {
        this.seekable = seekable;
    }

    final boolean supports(PlayerCapability capability)
    {
        return capability == PlayerCapability.SEEK_TO && seekable;
    }
}
