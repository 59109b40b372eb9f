package unnamed;

import android.content.Intent;
import android.view.View;

import fr.dralerix.welcomr.fragments.AccessFragment;

/**
 * On click, forwards the intent captured when the listener was built to the access fragment's
 * startIntent.
 */
public final class AccessIntentClickListenerC implements View.OnClickListener {
    private final AccessFragment accessFragment;
    private final Intent intent;

    public AccessIntentClickListenerC(AccessFragment fragment, Intent intent) {
        this.accessFragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        accessFragment.startIntent(intent);
    }
}
