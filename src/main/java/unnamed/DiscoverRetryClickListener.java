package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.DiscoverFragment;

/**
 * Click listener that asks the discover fragment to retry loading.
 */
public final class DiscoverRetryClickListener implements View.OnClickListener {
    private final DiscoverFragment discoverFragment;

    public DiscoverRetryClickListener(DiscoverFragment fragment) {
        this.discoverFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        discoverFragment.retry();
    }
}
