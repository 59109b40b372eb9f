/*
 * Bridges requirement changes to the access fragment: each change recomputes its prerequisite
 * status and then updates content visibility, in that order so visibility reads the fresh status.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.AccessFragment;

import java.util.ArrayList;

/**
 * Requirement changes make the fragment recompute prerequisites; the passed list itself is never
 * read.
 */
public final class AccessRequirementsListener implements PermissionRequirements.RequirementsListener {
    private final AccessFragment accessFragment;

    public AccessRequirementsListener(AccessFragment fragment) {
        this.accessFragment = fragment;
    }

    @Override
    public final void onRequirementsChanged(ArrayList requirements) {
        this.accessFragment.prerequisiteStatus = this.accessFragment.updatePrerequisites();
        this.accessFragment.updateContentVisibility();
    }
}
