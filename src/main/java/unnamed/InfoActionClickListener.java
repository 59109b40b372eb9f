/*
 * On each click, builds an ACTION_VIEW intent for the store details page of this app's package and
 * asks the info fragment to start it.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dralerix.welcomr.fragments.InfoFragment;

/**
 * Opens the app's store listing.
 */
public final class InfoActionClickListener implements View.OnClickListener {
    private final InfoFragment infoFragment;

    public InfoActionClickListener(InfoFragment fragment) {
        this.infoFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The package name is read from AppVersion at click time, not when the listener is built.
        infoFragment.startIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + AppVersion.getPackageName())));
    }
}
