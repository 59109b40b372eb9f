/*
 * Click handler for the discover screen that hands the fragment's startIntent a VIEW intent for a
 * fixed page, building a new Uri and intent on each click.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dralerix.welcomr.fragments.DiscoverFragment;

public final class DiscoverLandingClickListener implements View.OnClickListener {
    private final DiscoverFragment discoverFragment;

    public DiscoverLandingClickListener(DiscoverFragment fragment) {
        this.discoverFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Opens a fixed web page with a VIEW intent through the fragment's startIntent.
        discoverFragment.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/?utm_source=MobileApp&utm_campaign=LP_WithoutAccess")));
    }
}
