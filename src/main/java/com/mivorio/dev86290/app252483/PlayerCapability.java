package com.mivorio.dev86290.app252483;

/**
 * Operations a player may or may not offer for the item it has loaded.
 */
enum PlayerCapability
{
    SEEK_TO
}
