package unnamed;

import android.content.Intent;
import android.view.View;

import fr.dralerix.welcomr.fragments.AccessFragment;

/**
 * Click listener bound to one intent; a tap makes the access fragment start it with startIntent.
 */
public final class AccessIntentClickListenerE implements View.OnClickListener {
    private final AccessFragment accessFragment;
    private final Intent intent;

    public AccessIntentClickListenerE(AccessFragment fragment, Intent intent) {
        this.accessFragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        accessFragment.startIntent(intent);
    }
}
