/*
 * Updates one menu item's look from its selection flag: it sets the view's selected state, then
 * applies the icon and colour from the matching resource pair.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dralerix.welcomr.activities.MainActivity;

/**
 * Marks a main menu item as selected or not: its icon (child 0) and text colour (child 1) come from
 * the activity's menuItemResources.
 */
public final class MainMenuSelector implements PairListener<LinearLayout, Boolean> {
    private final MainActivity activity;

    public MainMenuSelector(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValues(LinearLayout item, Boolean selected) {
        item.setSelected(selected);
        // Index 1 is the selected pair and 0 the unselected; each pair holds an image resource,
        // then a colour resource. An id missing from the map gives null and a
        // NullPointerException.
        Integer[] res = activity.menuItemResources.get(item.getId())[selected ? 1 : 0];
        ((ImageView) item.getChildAt(0)).setImageResource(res[0]);
        ((TextView) item.getChildAt(1)).setTextColor(ContextCompat.getColor(item.getContext(), res[1]));
    }
}
