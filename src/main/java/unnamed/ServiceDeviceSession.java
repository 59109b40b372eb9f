package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

final class ServiceDeviceSession implements DeviceSession {
    private ServiceSession service;
    ArrayList<AuthChangeListener> listeners;
    private AuthState state;

    ServiceDeviceSession(ServiceSession service) {
        this.service = service;
        listeners = new ArrayList<>();
        state = new AuthState();
    }

    /**
     * Adds a listener that is notified when the auth state changes.
     * A listener that was already added is ignored.
     * @param listener The listener
     */
    @Override
    public final void addAuthChangeListener(AuthChangeListener listener) {
        // Compared by identity, so adding the same instance twice keeps one entry.
        for (AuthChangeListener item : listeners)
            if (item == listener) {
                // Listener was previously added
                return;
            }

        listeners.add(listener);
        new StringBuilder("AuthChangeListener added: ").append(listener.getClass().getSimpleName());
    }

    /**
     * Opens the user session with the service.
     * @param token Access to create the response.
     * @param listener The success listener
     */
    @Override
    public final void openSession(AccessToken token, AuthSuccessCallback listener) {
        // Replies to this request arrive with code 3021 in handleMessage.
        service.sendWithData(3020, token, listener);
    }

    /**
     * Registers the user account with the service.
     * @param token Access to create the response.
     * @param listener The error listener
     */
    @Override
    public final void registerAccount(AccessToken token, AuthErrorCallback listener) {
        // Replies to this request arrive with code 3011 in handleMessage.
        service.sendWithData(3010, token, listener);
    }

    @Override
    public final boolean isOpen() {
        // Open once a 3030 message has set a non-null userToken.
        return state.userToken != null;
    }

    /**
     * Returns true when the message was consumed, and only consumed messages are recycled. A 3030
     * state update is handled even when info is null, but replies need info. A handled code
     * without "data" in its bundle throws RuntimeException.
     */
    public final boolean handleMessage(Message message, Pair<UiDispatcher, RequestHandler> info) {
        Bundle bundle = message.peekData();
        Serializable serializable = null;
        if (bundle != null) {
            serializable = bundle.getSerializable("data");
        }

        boolean handled = false;

        switch (message.what) {
            case 3030:
                if (serializable == null)
                    throw new RuntimeException("Missing bundle data");

                AuthState value = ((AuthState) serializable);

                // Fields are copied into the existing state object, so isOpen and getUserName see
                // the update.
                state.userName = value.userName;
                state.userToken = value.userToken;

                // Notify listeners of the new auth state.
                for (AuthChangeListener listener : (ArrayList<AuthChangeListener>) listeners.clone()) {
                    // The loop runs over a clone, so a listener may add or remove listeners from
                    // onChanged.
                    listener.onChanged();
                }
                message.recycle();
                handled = true;
                break;
        }

        if (handled)
            return true;
        else if (info == null)
            return false;

        // Replies carry the code of their registration request plus one.
        switch (message.what - 1) {
            case 3020:
                if (serializable == null)
                    throw new RuntimeException("Missing bundle data");
                // The callback runs via info.first, and the payload must be an Integer.
                info.first.post(new AuthSuccessTask(info, serializable));
                message.recycle();
                return true;
            case 3010:
                if (serializable == null)
                    throw new RuntimeException("Missing bundle data");
                info.first.post(new AuthErrorTask(info, serializable));
                message.recycle();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final String getUserName() {
        return state.userName;
    }

    @Override
    public final void removeAuthChangeListener(AuthChangeListener listener) {
        for (AuthChangeListener item : listeners)
            if (item == listener) {
                new StringBuilder("AuthChangeListener removed: ").append(listener.getClass().getSimpleName());
                // Returning right after the removal stops the loop from continuing over the
                // changed list. An unknown listener is ignored.
                listeners.remove(item);
                return;
            }
    }
}
