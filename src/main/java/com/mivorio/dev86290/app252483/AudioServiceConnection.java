/*
 * Tracks AudioService's binding to AudioCacheService. When the connection opens, it stores the
 * bound service object and the bound flag directly on AudioService fields, and it clears both when
 * the connection drops.
 */
package com.mivorio.dev86290.app252483;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final AudioService service;

    AudioServiceConnection(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        service.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        service.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        service.bound = false;
        service.cacheService = null;
    }
}
