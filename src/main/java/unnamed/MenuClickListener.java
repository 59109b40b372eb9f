/*
 * Sends every main menu click to showMenuFragment with the clicked view's id, so one listener
 * serves all items and a new item needs only a matching id.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.activities.MainActivity;

/**
 * Click listener of the main menu items: each item's view id is the id of the screen it shows.
 */
public final class MenuClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showMenuFragment(v.getId());
    }
}
