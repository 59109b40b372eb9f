/*
 * Holds the service and starts RequirementsManager with it and the callback to run once the
 * requirements are ready.
 */
package unnamed;

import fr.dralerix.welcomrcore.internal.service.Service;

public final class ServiceLauncher {
    public Service service;

    public ServiceLauncher(Service service, Callback ready) {
        this.service = service;
        RequirementsManager.initialize(service, ready);
    }
}
