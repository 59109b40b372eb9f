/*
 * Turns a view click into closing the discover fragment given at construction. Every click calls
 * close, whatever view was clicked.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.DiscoverFragment;

/**
 * Click listener that asks the discover fragment to close.
 */
public final class DiscoverCloseClickListener implements View.OnClickListener {
    private final DiscoverFragment discoverFragment;

    public DiscoverCloseClickListener(DiscoverFragment fragment) {
        this.discoverFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        discoverFragment.close();
    }
}
