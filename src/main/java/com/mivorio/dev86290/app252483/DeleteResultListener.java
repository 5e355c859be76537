package com.mivorio.dev86290.app252483;

/**
 * Told by CacheCheckTask whether the cached file was deleted.
 */
interface DeleteResultListener {
    void onDeleteResult(boolean success);
}
