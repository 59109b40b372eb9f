/*
 * Marks the device side as ready and, if the service then reports itself ready, runs its queued
 * messages.
 */
package unnamed;

import fr.dralerix.welcomrcore.internal.service.Service;

public final class PausedListener implements Callback {
    private final Service service;

    public PausedListener(Service service) {
        this.service = service;
    }

    @Override
    public final void onComplete() {

        service.deviceReady = true;

        if(service.isReady())
            service.processQueuedMessages();
    }
}
