/*
 * Handles a swipe-to-refresh on the access tab by starting at most one registry update at a time;
 * AccessSyncResultCallback compares and reports its result.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import fr.dralerix.welcomr.fragments.AccessFragment;

/**
 * Sync requested by user
 */
public final class AccessRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final AccessFragment accessFragment;

    public AccessRefreshListener(AccessFragment fragment) {
        this.accessFragment = fragment;
    }

    @Override
    public final void onRefresh() {
        AccessFragment af = this.accessFragment;
        if (af.accessAdapter.status == -2) {
            // No concurrent sync
            af.accessItems.clear();
            // Snapshot of the rows taken before status -1 is set, so the result callback can diff
            // the synced list against it.
            af.accessItems.addAll(af.accessAdapter.items);

            af.accessAdapter.setStatus(-1);
            af.connection.getRegistry().requestUpdate(new AccessSyncResultCallback(af));

        } else {
            // Status is not -2, so a sync or a row operation already holds the adapter; the
            // spinner started by the gesture is stopped at once.
            af.swipeRefresh.setRefreshing(false);
        }
    }
}
