/*
 * Shows or hides the info action in two places from one boolean: the activity's menu action at
 * once, and the no-access screen's action either now or once its view is bound.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomr.fragments.NoAccessFragment;

/**
 * Receives the update check: the info actions of the menu and of the no-access screen show only
 * when an update exists.
 */
public final class UpdateCheckListener implements ValueListener<Boolean> {
    private final MainActivity activity;

    public UpdateCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValue(Boolean updatable) {
        int visibility = updatable ? View.VISIBLE : View.GONE;
        activity.actionInfo.setVisibility(visibility);
        // noAccessFragment is dereferenced without a check, so it must exist by the time the check
        // answers.
        NoAccessFragment noAccess = activity.noAccessFragment;
        // The flag serves a view created later; a view already bound is updated now.
        noAccess.showActionInfo = updatable;
        if (noAccess.actionInfo != null) {
            noAccess.actionInfo.setVisibility(visibility);
        }
    }
}
