package com.mivorio.dev86290.app252483;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to local clients; it gives them the service instance itself.
 */
public final class ServiceBinder extends Binder
{
    private final Service service;

    public ServiceBinder(Service service)
    {
        this.service = service;
    }

    public final Service getService()
    {
        return service;
    }
}
