/*
 * On a swipe-to-refresh of the invitations list, asks the registry for an update and leaves the
 * spinner and error message to InvitationsSyncCallback; unlike the access tab, no running sync is
 * checked for first.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import fr.dralerix.welcomr.fragments.InvitationsFragment;

public final class InvitationsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final InvitationsFragment listener;

    public InvitationsRefreshListener(InvitationsFragment fragment) {
        this.listener = fragment;
    }

    @Override
    public final void onRefresh() {
        InvitationsFragment invitationsFragment = this.listener;
        invitationsFragment.connection.getRegistry().requestUpdate(new InvitationsSyncCallback(invitationsFragment));
    }
}
