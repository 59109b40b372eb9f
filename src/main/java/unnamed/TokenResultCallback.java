/*
 * Turns a heartbeat answer into a fetch of the operation named by an invitation token and reports
 * an outcome code to the listener. Being offline, or a fetch that finds no connection, stores a
 * placeholder set under a fresh UUID; a fetched set is stored under the id of any set already
 * holding that token. Every store writes into manager.operations, saves the set and calls
 * manager.update.
 */
package unnamed;

import java.util.UUID;

/**
 * Fetches the operation of an invitation token and reports 0 added, 1 unchanged, 2 no connection
 * (kept as a "not retrieved" set for the next update), 4 removed or 5 failed.
 */
final class TokenResultCallback implements RequirementsManager.HeartbeatCallback {
    private final OperationManager manager;
    private final AccessToken token;
    private final ServiceRegistry.ResultListener listener;

    TokenResultCallback(OperationManager manager, AccessToken token, ServiceRegistry.ResultListener listener) {
        this.manager = manager;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public final void onResult(boolean online) {
        // A callback that outlives its OperationManager does nothing, so the listener then gets no
        // code at all.
        if (OperationManager.instance != manager)
            return;
        if (!online) {
            addPending();
            return;
        }
        manager.requestOperation(manager.requestQueue, token.value, (result, set) -> {
            if (OperationManager.instance != manager)
                return;
            switch (result) {
                case NEW_DATA:
                    // A set returned without a token takes the requested one, so later lookups by
                    // token still find it.
                    if (set.token.isEmpty())
                        set.token = token.value;
                    // A set already known by its token keeps its id, so no duplicate is added.
                    AccessKeySet known = find(set.token);
                    // The returned token is tried first, then the requested one, so a placeholder
                    // kept under the invitation token is still matched when the server returns
                    // another token.
                    if (known == null)
                        known = find(token.value);
                    // Reusing the id makes store's put replace the existing entry; a placeholder
                    // under a random UUID is overwritten by the fetched set instead of staying
                    // beside it.
                    if (known != null)
                        set.record.deviceId = known.record.deviceId;
                    store(set);
                    listener.onResult(0);
                    break;
                case NO_CHANGE:
                    listener.onResult(1);
                    break;
                case NO_CONNECTION:
                    addPending();
                    break;
                case REMOVED:
                    listener.onResult(4);
                    break;
                default:
                    listener.onResult(5);
                    break;
            }
        });
    }

    /**
     * Linear scan of the values; the first set with an equal token wins, and null means none.
     */
    private AccessKeySet find(String operationToken) {
        for (AccessKeySet operation : manager.operations.values())
            if (operation.token.equals(operationToken))
                return operation;
        return null;
    }

    /**
     * Keeps the token as a "not retrieved" set (retrieveAfter -1), which the next update fetches.
     */
    private void addPending() {
        // A second offline attempt for the same token keeps the first placeholder but still
        // reports 2.
        if (find(token.value) == null) {
            AccessKeySet operation = new AccessKeySet();
            operation.token = token.value;
            operation.retrieveAfter = -1;
            operation.record.deviceId = UUID.randomUUID().toString();
            store(operation);
        }
        listener.onResult(2);
    }

    /**
     * The map is updated before saving and updating, so update runs with the set already present.
     */
    private void store(AccessKeySet operation) {
        manager.operations.put(operation.record.deviceId, operation);
        manager.saveOperation(operation);
        manager.update();
    }
}
