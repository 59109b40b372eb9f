package unnamed;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.activities.MainActivity;

/**
 * Back action of the info screen opened from the no-access screen.
 */
public final class InfoRequestCallback implements Callback {
    private final MainActivity activity;

    public InfoRequestCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.showMenuFragment(R.id.fragment_noaccess);
    }
}
