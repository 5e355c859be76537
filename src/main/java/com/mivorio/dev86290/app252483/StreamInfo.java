/*
 * Result of a metadata fetch; empty strings mean the value was not found.
 */
package com.mivorio.dev86290.app252483;

final class StreamInfo {
    String title = "";
    String stationName = "";
}
