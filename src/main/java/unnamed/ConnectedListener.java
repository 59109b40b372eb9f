/*
 * Marks connectivity as ready and, if the service then reports itself ready, runs the messages it
 * queued in the meantime.
 */
package unnamed;

import fr.dralerix.welcomrcore.internal.service.Service;

public final class ConnectedListener implements Callback {
    private final Service service;

    public ConnectedListener(Service service) {
        this.service = service;
    }

    @Override
    public final void onComplete() {

        service.connectivityReady = true;
        if(service.isReady())
            service.processQueuedMessages();
    }
}
