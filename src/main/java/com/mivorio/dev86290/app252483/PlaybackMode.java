package com.mivorio.dev86290.app252483;

/**
 * Listen modes for remote episodes: play while streaming, or download first.
 */
enum PlaybackMode
{
    STREAM,
    DOWNLOAD
}
