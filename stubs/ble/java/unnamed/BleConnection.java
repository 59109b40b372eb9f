// Stand-in for the BLE library's GATT connection to one peripheral; talks to a SimulatedPeripheral, never to android.bluetooth.
package unnamed;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Every callback is posted on the manager's main-looper handler, never run inline.
 */
public final class BleConnection {
    public interface NotifyListener {
        void onNotify(UUID characteristic, byte[] value);
    }

    public final OtaSession session = new OtaSession(this);
    public final StateChanges stateChanges = new StateChanges(this);
    private final BleManager manager;
    private final SimulatedPeripheral peripheral;
    private final Handler handler;
    private final HashMap<UUID, NotifyListener> subscriptions = new HashMap<>();
    private ConnectionEventListener listener;
    private RetryPolicy policy;
    private int attempt;
    private final Runnable attemptTask = this::tryAttempt;
    private final Runnable retryTask = this::startAttempt;

    BleConnection(BleManager manager, SimulatedPeripheral peripheral) {
        this.manager = manager;
        this.peripheral = peripheral;
        this.handler = manager.handler;
    }

    public String getName() {
        return peripheral.name();
    }

    /**
     * True when the connection can't take the transaction: already running it, or not initialized.
     */
    public boolean accepts(OtaTransaction transaction) {
        return session.callback == transaction || !hasState(ConnectionState.INITIALIZED);
    }

    public boolean hasState(ConnectionState state) {
        return stateChanges.states.contains(state);
    }

    public void setListener(ConnectionEventListener listener) {
        this.listener = listener;
    }

    final void emit(final ConnectionEvent event) {
        handler.post(() -> {
            if (listener != null)
                listener.onEvent(event);
        });
    }

    public void connect(RetryPolicy policy) {
        this.policy = policy;
        attempt = 0;
        startAttempt();
    }

    private void startAttempt() {
        attempt++;
        stateChanges.enter(ConnectionState.CONNECTING, 0);
        handler.postDelayed(attemptTask, 100);
    }

    /**
     * The policy is asked before the failed attempt's DISCONNECTED goes out.
     */
    private void tryAttempt() {
        if (peripheral.inRange() && peripheral.acceptConnection(attempt)) {
            stateChanges.enter(ConnectionState.CONNECTED, 0);
            stateChanges.enter(ConnectionState.INITIALIZED, 0);
        } else {
            boolean retry = policy.onRetry(new RetryPolicy.RetryContext(attempt, 133)).retrying;
            stateChanges.enter(ConnectionState.DISCONNECTED, 133);
            if (retry)
                handler.postDelayed(retryTask, 500);
        }
    }

    /**
     * Also cancels a pending attempt. Does nothing to the running transaction.
     */
    public void disconnect() {
        handler.removeCallbacks(attemptTask);
        handler.removeCallbacks(retryTask);
        subscriptions.clear();
        if (!hasState(ConnectionState.DISCONNECTED))
            stateChanges.enter(ConnectionState.DISCONNECTED, 0);
    }

    public void subscribe(UUID characteristic, NotifyListener listener) {
        if (usable("subscribe to " + characteristic))
            subscriptions.put(characteristic, listener);
    }

    public void unsubscribe(UUID characteristic) {
        subscriptions.remove(characteristic);
    }

    public void write(final UUID characteristic, byte[] value) {
        final byte[] copy = value.clone();
        if (usable("write to " + characteristic))
            handler.post(() -> peripheral.onWrite(this, characteristic, copy));
    }

    private boolean usable(String what) {
        if (hasState(ConnectionState.CONNECTED))
            return true;
        manager.report("Can't " + what + " on " + getName() + ": not connected");
        return false;
    }

    /**
     * Peripheral side: a notification on a characteristic.
     */
    public void notifyFromPeripheral(final UUID characteristic, byte[] value) {
        final byte[] copy = value.clone();
        handler.post(() -> {
            NotifyListener subscriber = subscriptions.get(characteristic);
            if (subscriber != null && hasState(ConnectionState.CONNECTED))
                subscriber.onNotify(characteristic, copy);
        });
    }

    /**
     * Peripheral side: the link drops.
     */
    public void dropFromPeripheral(final int gattStatus) {
        handler.post(() -> {
            if (!hasState(ConnectionState.DISCONNECTED)) {
                subscriptions.clear();
                stateChanges.enter(ConnectionState.DISCONNECTED, gattStatus);
            }
        });
    }
}
