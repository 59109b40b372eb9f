/*
 * Click handler that passes an intent, fixed at construction, to the access fragment's
 * startIntent, so each click on the view starts that same intent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fr.dralerix.welcomr.fragments.AccessFragment;

public final class AccessIntentClickListener implements View.OnClickListener {
    private final AccessFragment accessFragment;
    private final Intent intent;

    public AccessIntentClickListener(AccessFragment fragment, Intent intent) {
        this.accessFragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        accessFragment.startIntent(intent);
    }
}
