/*
 * Once the registry has started, marks the access fragment with status 1 when the registry has no
 * devices, else 0, then refreshes which content the fragment shows.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.AccessFragment;

public final class AccessEmptyCallback implements ServiceRegistry.StartListener {
    private final AccessFragment fragment;

    public AccessEmptyCallback(AccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStarted() {
        AccessFragment accessFragment = this.fragment;
        accessFragment.accessStatus = accessFragment.connection.getRegistry().getDevices().isEmpty() ? 1 : 0;
        accessFragment.updateContentVisibility();
    }
}
