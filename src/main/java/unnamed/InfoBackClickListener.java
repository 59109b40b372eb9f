/*
 * Turns any click into the info fragment's goBack. The clicked view is ignored, so one listener
 * can serve several back controls.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.InfoFragment;

/**
 * Click listener that makes the info fragment go back.
 */
public final class InfoBackClickListener implements View.OnClickListener {
    private final InfoFragment infoFragment;

    public InfoBackClickListener(InfoFragment fragment) {
        this.infoFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        infoFragment.goBack();
    }
}
