package com.mivorio.dev86290.app252483;

/**
 * Stand-in for an ad network's callback object (no ad SDK is on the classpath); AdNetworkChooser
 * only names this type.
 */
final class AdCallbackA
{
}
