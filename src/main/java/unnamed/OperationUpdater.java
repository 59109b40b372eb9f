/*
 * Handles one operation's fetch answer in an update cycle. On new data it replaces the stored set
 * in memory and on disk; on removal it drops the set and its file. It then always passes the
 * result to the next step, except after close, when next is never called.
 */
package unnamed;

import java.io.File;

/**
 * Applies the server answer for one operation of an update cycle, then hands the result on.
 */
final class OperationUpdater implements PairListener<OperationManager.FetchResult, AccessKeySet> {
    private final OperationManager manager;
    private final AccessKeySet operation;
    private final ConnectionResultCallback next;

    OperationUpdater(OperationManager manager, AccessKeySet operation, ConnectionResultCallback next) {
        this.manager = manager;
        this.operation = operation;
        this.next = next;
    }

    @Override
    public final void onValues(OperationManager.FetchResult result, AccessKeySet set) {
        OperationManager self = this.manager;
        // Answers arriving after close are dropped.
        if (OperationManager.instance != self)
            return;
        switch (result) {
            case NEW_DATA:
                // The new set takes the old id, so its file and its feedback keep their names.
                set.record.deviceId = operation.record.deviceId;
                // An empty token in the answer keeps the previous token.
                if (set.token.isEmpty())
                    set.token = operation.token;
                self.operations.put(set.record.deviceId, set);
                self.saveOperation(set);
                break;
            case REMOVED:
                // The old set's id is also its file name in the manager's directory. The result of
                // delete is ignored, so a missing file is not an error.
                self.operations.remove(operation.record.deviceId);
                new File(self.directory, operation.record.deviceId).delete();
                break;
            default:
                break;
        }
        // Reached for every result kind, including those that change nothing locally.
        next.onValue(result);
    }
}
