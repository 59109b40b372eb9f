/*
 * Handles an uncaught exception by shutting the service down first, then passing the thread and
 * exception to the first handler in the array it was given, and afterwards setting that array slot
 * to null.
 */
package unnamed;

import fr.dralerix.welcomrcore.internal.service.Service;

public final class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Service service;
    private final Thread.UncaughtExceptionHandler[] previousHandlers;

    public ChainedExceptionHandler(Service service, Thread.UncaughtExceptionHandler[] handlers) {
        this.service = service;
        this.previousHandlers = handlers;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        Thread.UncaughtExceptionHandler[] handlers = this.previousHandlers;
        service.shutdown();

        handlers[0].uncaughtException(thread, ex);
        handlers[0] = null;
    }
}
