package com.mivorio.dev86290.app252483;

/**
 * Runnable implemented to update service state.
 */
final class ServiceUpdateRunnable implements Runnable {

    /**
     * The parent service implementation.
     */
    final AudioService service;

    /**
     * Constructor.
     * @param svc The service instance to be notified.
     */
    ServiceUpdateRunnable(final AudioService svc) {
        super();

        this.service = svc;
    }

    /**
     * Invoked when posted to a handler.
     */
    @Override
    public final void run() {
        // updateState runs on the thread of the handler this runnable was posted to.
        service.updateState();
    }

}
