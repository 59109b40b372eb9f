/*
 * Receives whether an app update is available and, when one is, turns the info fragment's message
 * and action button into an update prompt with a click handler.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.InfoFragment;
import fr.dralerix.welcomr.R;

public final class InfoStateCallback implements ValueListener {
    private final InfoFragment infoFragment;

    public InfoStateCallback(InfoFragment fragment) {
        this.infoFragment = fragment;
    }

    @Override
    public final void onValue(Object updateAvailable) {
        // The value must be a non-null Boolean; false changes nothing, so a button shown earlier
        // stays visible.
        if ((Boolean) updateAvailable) {
            infoFragment.message.setText(R.string.info_update_available);
            infoFragment.actionButton.setText(R.string.info_update_action);
            infoFragment.actionButton.setVisibility(View.VISIBLE);
            infoFragment.actionButton.setOnClickListener(new InfoActionClickListener(infoFragment));
        }
    }
}
