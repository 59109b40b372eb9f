package unnamed;

import android.content.Intent;
import android.view.View;

import fr.dralerix.welcomr.fragments.AccessFragment;

/**
 * Click listener passing the intent given at construction to the access fragment's startIntent on
 * every click.
 */
public final class AccessIntentClickListenerB implements View.OnClickListener {
    private final AccessFragment accessFragment;
    private final Intent intent;

    public AccessIntentClickListenerB(AccessFragment fragment, Intent intent) {
        this.accessFragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        accessFragment.startIntent(intent);
    }
}
