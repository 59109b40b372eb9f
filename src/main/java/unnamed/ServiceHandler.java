/*
 * Routes account requests from clients to AuthManager and sends the auth state back out. Requests
 * carry an AccessToken under the "data" key and are answered later by reply callbacks that hold
 * the original message, so the answer reaches the asking client. A null service turns the handler
 * off: messages are declined and broadcasts skipped.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import fr.dralerix.welcomrcore.internal.service.Service;

import java.io.Serializable;

/**
 * Service sink of the account messages: 3010 registers the account, 3020 opens a session, and
 * the auth state goes out as 3030.
 */
public final class ServiceHandler {
    public Service service;

    /**
     * The ready callback is handed to AuthManager, which calls it once the stored auth is loaded.
     */
    public ServiceHandler(Service service, Callback ready) {
        this.service = service;
        AuthManager.initialize(service, ready);
    }

    /**
     * Returns false when unhandled or when service is null. Handled messages are not recycled
     * here; the callbacks reply and recycle them.
     */
    public final boolean handleMessage(Message message) {
        // With no service every message is declined, even known codes, so the caller sees it as
        // unhandled.
        if (service == null)
            return false;

        Bundle bundle = message.peekData();
        Serializable data = null;

        if (bundle != null)
            data = bundle.getSerializable("data");

        switch (message.what) {
            case 3010:
                // A request without a payload is treated as a caller error and throws instead of
                // returning false.
                if (data == null)
                    throw new RuntimeException("Missing bundle data");

                // A payload that is not an AccessToken fails with ClassCastException here.
                AuthManager.getInstance().registerAccount((AccessToken) data, new RegisterReplyCallback(this, message));
                return true;
            case 3020:
                if (data == null)
                    throw new RuntimeException("Missing bundle data");

                AuthManager.getInstance().openSession((AccessToken) data, new OpenSessionReplyCallback(this, message));
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends the current auth state to the ready clients.
     */
    public final void requestStatus() {
        onAuthChanged();
    }

    public final void onAuthChanged() {
        // With no service the state is dropped, not queued; a client that missed it can ask again
        // through requestStatus.
        if (service != null)
            service.broadcastSerializable(3030, AuthManager.getInstance().authState);
    }
}
