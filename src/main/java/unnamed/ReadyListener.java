/*
 * Marks location as ready and, if the service then reports itself ready, runs its queued messages.
 */
package unnamed;

import fr.dralerix.welcomrcore.internal.service.Service;

public final class ReadyListener implements Callback {
    private final Service service;

    public ReadyListener(Service service) {
        this.service = service;
    }

    @Override
    public final void onComplete() {

        service.locationReady = true;

        if(service.isReady())
            service.processQueuedMessages();
    }
}
