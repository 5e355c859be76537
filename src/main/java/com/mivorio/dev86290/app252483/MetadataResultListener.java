package com.mivorio.dev86290.app252483;

/**
 * Receives the tags MetadataTask read from a local file or asset.
 */
public interface MetadataResultListener
{
    void onMetadataResult(MetadataResult metadata);
}
