package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dralerix.welcomr.fragments.DiscoverFragment$1;

public final class DiscoverLandingClickListener implements View.OnClickListener {
    private final DiscoverFragment$1 discoverFragment;

    public DiscoverLandingClickListener(DiscoverFragment$1 fragment) {
        this.discoverFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Opens a fixed web page with a VIEW intent through the outer fragment's startIntent.
        discoverFragment.this$0.startIntent(new Intent("android.intent.action.VIEW", Uri.parse("https://www.company.example/?utm_source=MobileApp&utm_campaign=LP_WithoutAccess")));
    }
}
