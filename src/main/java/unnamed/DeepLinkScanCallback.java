/*
 * Back action chosen by the registry's state when it runs, not when it is created: with no
 * operations it goes to the no-access screen, otherwise to the access menu.
 */
package unnamed;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.activities.MainActivity;

/**
 * Back action of the scan screen opened by a link: the access tab, or the no-access screen without invitations.
 */
public final class DeepLinkScanCallback implements Callback {
    private final MainActivity activity;

    public DeepLinkScanCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.showMenuFragment(activity.connection.getRegistry().getOperations().isEmpty() ? R.id.fragment_noaccess : R.id.menu_access);
    }
}
