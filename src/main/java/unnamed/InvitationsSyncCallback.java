/*
 * Ends an invitations refresh once the registry reports a status: the spinner always stops, and
 * status 2 also queues a no-connection snackbar, while any other status ends silently.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.InvitationsFragment;
import fr.dralerix.welcomr.R;

final class InvitationsSyncCallback implements ServiceRegistry.StatusListener {
    private final InvitationsFragment invitationsFragment;

    InvitationsSyncCallback(InvitationsFragment fragment) {
        this.invitationsFragment = fragment;
    }

    @Override
    public final void onStatus(int statusCode) {
        invitationsFragment.swipeRefresh.setRefreshing(false);
        if (statusCode == 2) {
            SnackbarQueue.INSTANCE.enqueue(invitationsFragment.swipeRefresh.getResources().getString(R.string.sync_no_connection));
        }
    }
}
