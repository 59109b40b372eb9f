/*
 * Invoked with a Reservation and its list position; the pair reaches the activity only through the
 * InvitationCallback interface.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.InvitationsFragment;

/**
 * Forwards the selected invitation to the hosting activity
 */
public final class InvitationItemCallback implements PairListener<Reservation, Integer> {
    private final InvitationsFragment invitationsFragment;

    public InvitationItemCallback(InvitationsFragment fragment) {
        this.invitationsFragment = fragment;
    }

    @Override
    public final void onValues(Reservation item, Integer position) {
        // A detached fragment returns a null activity, which fails instanceof just as an activity
        // without InvitationCallback does; the selection is then dropped silently.
        if (invitationsFragment.getActivity() instanceof InvitationsFragment.InvitationCallback) {
            InvitationsFragment.InvitationCallback invitationCallback = (InvitationsFragment.InvitationCallback) invitationsFragment.getActivity();
            invitationCallback.onInvitationSelected(item, position);
        }
    }
}
