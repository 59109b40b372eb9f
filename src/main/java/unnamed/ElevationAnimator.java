/*
 * Makes a view's elevation follow its drawable state with a StateListAnimator, timed by the design
 * library's app bar duration: flat when enabled, collapsible and not collapsed, raised to the
 * given elevation when otherwise enabled, and flat when disabled.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.view.View;

public final class ElevationAnimator {
    private static final int[] stateListAnimatorAttr = {android.R.attr.stateListAnimator};

    public static void applyElevation(View view, float elevation) {
        int elevationAnimDuration = view.getResources().getInteger(android.support.design.R.integer.app_bar_elevation_anim_duration);

        // States are matched in the order added and the first match wins, so the specific
        // collapsible set must precede the plain enabled one.
        StateListAnimator stateListAnimator = new StateListAnimator();

        // Enabled, collapsible and not collapsed state
        stateListAnimator.addState(new int[]{android.R.attr.enabled, android.support.design.R.attr.state_collapsible, -android.support.design.R.attr.state_collapsed},
                ObjectAnimator.ofFloat(view, "elevation", new float[]{0}).setDuration(elevationAnimDuration));

        // Default enabled state
        stateListAnimator.addState(new int[]{android.R.attr.enabled},
                ObjectAnimator.ofFloat(view, "elevation", new float[]{elevation}).setDuration(elevationAnimDuration));

        // Any other state
        stateListAnimator.addState(new int[0],
                ObjectAnimator.ofFloat(view, "elevation", new float[]{0}).setDuration(0));

        view.setStateListAnimator(stateListAnimator);
    }
}
