/*
 * Back action that sends the main activity to its no-access screen through showMenuFragment,
 * whatever the current state; as a Callback it can serve as a BaseFragment back action.
 */
package unnamed;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.activities.MainActivity;

/**
 * Back action to the no-access screen: from the screens it opens, and for the current screen once
 * no invitation is left and the menu is hidden.
 */
public final class AccessNavigationCallback implements Callback {
    private final MainActivity activity;

    public AccessNavigationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.showMenuFragment(R.id.fragment_noaccess);
    }
}
