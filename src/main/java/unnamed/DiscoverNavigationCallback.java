package unnamed;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.activities.MainActivity;

/**
 * Back action of the discover screen opened from the no-access screen.
 */
public final class DiscoverNavigationCallback implements Callback {
    private final MainActivity activity;

    public DiscoverNavigationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.showMenuFragment(R.id.fragment_noaccess);
    }
}
