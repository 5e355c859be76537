package com.mivorio.dev86290.app252483;

/**
 * Information about a parsed playlist, held by PlaylistResult.
 */
final class PlaylistInfo
{
}
