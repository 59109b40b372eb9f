package unnamed;

import android.content.Intent;
import android.view.View;

import fr.dralerix.welcomr.fragments.AccessFragment;

/**
 * Every click hands the same stored intent to the access fragment, which launches it through
 * startIntent.
 */
public final class AccessIntentClickListenerF implements View.OnClickListener {
    private final AccessFragment accessFragment;
    private final Intent intent;

    public AccessIntentClickListenerF(AccessFragment fragment, Intent intent) {
        this.accessFragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        accessFragment.startIntent(intent);
    }
}
