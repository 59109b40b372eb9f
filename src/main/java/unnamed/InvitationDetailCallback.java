/*
 * Callback that, when completed, switches the main activity to the menu screen with the menu_invit
 * id.
 */
package unnamed;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.activities.MainActivity;

/**
 * Back action of the invitation detail: returns to the invitations list.
 */
public final class InvitationDetailCallback implements Callback {
    private final MainActivity activity;

    public InvitationDetailCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.showMenuFragment(R.id.menu_invit);
    }
}
