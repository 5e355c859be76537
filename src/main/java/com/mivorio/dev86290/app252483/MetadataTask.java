package com.mivorio.dev86290.app252483;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Asynchronously load track metadata.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Integer, MetadataResult>
    implements CancellableTask
{
    /**
     * Called when music metadata has been loaded for local music.
     */
    private MetadataResultListener listener;

    /**
     * Constructs a MetadataTask implementation.
     * @param mdListener The metadata listener implementation to receive the data.
     */
    public MetadataTask(final MetadataResultListener mdListener)
    {
        super();

        listener = mdListener;
    }

    /**
     * Extract single metadata object.
     * @param descs Array of descriptors
     * @return The extracted metadata, or the empty result.
     */
    private static MetadataResult extractMetadata(final AssetFileDescriptor... descs)
    {
        // At least one descriptor must be passed; only the first is read, and a null first entry
        // yields the empty result.
        if (null != descs[0])
        {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                // The offset and length limit reading to the asset's range within the shared file
                // descriptor.
                retriever.setDataSource
                (
                    descs[0].getFileDescriptor(),
                    descs[0].getStartOffset(),
                    descs[0].getLength()
                );
                // The artist falls back to the album artist only when the artist key yields null.
                // An empty artist string is kept.
                return new MetadataResultBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(null != retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
            }
            catch(IllegalArgumentException iae)
            {
                iae.printStackTrace();
            }
            catch(RuntimeException rte)
            {
                rte.printStackTrace();
            }
            finally
            {
                // Runs on both the success and the failure path, after build() has produced the
                // result.
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        // Also reached after either exception, so callers get the empty result rather than null.
        return MetadataResult.empty();

    } // #extractMetadata()

    /**
     * Runs the extraction on the background thread.
     * @param asset The asset descriptor to lookup metadata.
     */
    @Override
    protected final MetadataResult doInBackground(final AssetFileDescriptor... asset)
    {
        return extractMetadata(asset);
    }

    /**
     * Task was cancelled
     */
    @Override
    protected final void onCancelled()
    {
        // Dropping the listener keeps a cancelled task from reporting a result.
        listener = null;
    }

    /**
     * Implements AsyncTask#onPostExecute(Object).
     * @param metadata The extracted metadata.
     */
    @Override
    protected final void onPostExecute(final MetadataResult metadata)
    {
        // Checks both flags because onCancelled may not have cleared the listener when a result
        // arrives.
        if(!isCancelled() && null != listener)
        {
            listener.onMetadataResult(metadata);
        }
    }

} // class MetadataTask
