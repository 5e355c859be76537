package com.mivorio.dev86290.app252483;

/**
 * Resolves the track URLs a PlaylistLoader finds in a playlist file.
 */
interface UrlResolver
{
}
