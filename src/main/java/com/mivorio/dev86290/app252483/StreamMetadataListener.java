/*
 * Receives a stream's current title and station name, empty when unknown.
 */
package com.mivorio.dev86290.app252483;

public interface StreamMetadataListener {
    void onMetadata(String streamTitle, String stationName);
}
