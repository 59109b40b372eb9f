/*
 * Receives the outcome of a registry update started from the access tab. It stops the spinner and
 * frees the adapter. On status 0 it diffs the rows snapshotted before the sync against the
 * refreshed rows and queues a snackbar counting added and removed accesses. Status 2 queues a
 * no-connection message, and other statuses end silently.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.AccessFragment;
import fr.dralerix.welcomr.R;

import java.util.ArrayList;
import java.util.List;

final class AccessSyncResultCallback implements ServiceRegistry.StatusListener {
    private final AccessFragment accessFragment;

    AccessSyncResultCallback(AccessFragment fragment) {
        this.accessFragment = fragment;
    }

    @Override
    public final void onStatus(int status) {
        AccessFragment af = this.accessFragment;
        af.swipeRefresh.setRefreshing(false);
        // Reset to -2 before the status is checked, so a failed sync still releases the adapter
        // for the next refresh.
        af.accessAdapter.setStatus(-2);
        if (status == 0) {
            // The tab's observer refreshes the rows only while it is started; a sync answered
            // after the user left it is compared against the current rows too.
            af.accessAdapter.refresh();
            List<ItemState> deleted = new ArrayList<>();
            List<ItemState> added = new ArrayList<>();
            List<ItemState> currentItems = af.accessAdapter.items;

            // List deleted items
            for (ItemState access : af.accessItems) {
                // An old entry counts as deleted when no current row matches its item; the loop
                // below applies the same test the other way for additions.
                if (!AccessFragment.hasMatchingAccess(access.item, currentItems)) {
                    deleted.add(access);
                }
            }

            // List new items
            for (ItemState access : currentItems) {
                if (!AccessFragment.hasMatchingAccess(access.item, af.accessItems)) {
                    added.add(access);
                }
            }

            // Output results
            if (deleted.size() != 0 || added.size() != 0) {
                String addedMessage = af.swipeRefresh.getResources().getQuantityString(R.plurals.access_added, added.size(), added.size());
                String deletedMessage = af.swipeRefresh.getResources().getQuantityString(R.plurals.access_removed, deleted.size(), deleted.size());
                SnackbarQueue.INSTANCE.enqueue(addedMessage + " - " + deletedMessage);
            }
        } else if (status == 2) {
            SnackbarQueue.INSTANCE.enqueue(af.swipeRefresh.getResources().getString(R.string.sync_no_connection));
        }
    }
}
