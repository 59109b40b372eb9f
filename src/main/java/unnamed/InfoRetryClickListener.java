package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.InfoFragment;

/**
 * Click listener that makes the info fragment retry.
 */
public final class InfoRetryClickListener implements View.OnClickListener {
    private final InfoFragment infoFragment;

    public InfoRetryClickListener(InfoFragment fragment) {
        this.infoFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        infoFragment.retry();
    }
}
