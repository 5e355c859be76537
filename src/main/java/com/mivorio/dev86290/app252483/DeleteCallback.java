/*
 * Handles the outcome of deleting one key's cached file. On success it clears the key's boolean
 * value, resets its item to READY and broadcasts the deletion; on failure it broadcasts an error
 * naming the path.
 */
package com.mivorio.dev86290.app252483;

/**
 * Delete result receiver.
 */
final class DeleteCallback implements DeleteResultListener
{
    final String key;
    final String path;
    final AudioCacheService service;

    DeleteCallback(final AudioCacheService service, final String key, final String path)
    {
        super();

        this.service = service;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onDeleteResult(final boolean success)
    {
        if(success)
        {
            service.cache.setBooleanValue(key, false);
            service.cache.putItem(key, CacheSource.READY);
            service.broadcastDeleted(key, path);
        }
        else
        {
            service.broadcastErrorMessage
            (
                key,
                "Unable to delete file: '" + path + "'"
            );
        }
    }
}
