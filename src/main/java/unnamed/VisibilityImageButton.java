package unnamed;

import android.widget.ImageButton;

/**
 * Keeps track of the visibility set by callers
 */
public class VisibilityImageButton extends ImageButton {
    private int userVisibility;

    /**
     * With programSet false the shown visibility changes but the recorded one is kept, so
     * getUserSetVisibility returns the caller's last value.
     */
    protected final void setVisibilityInternal(int visibility, boolean programSet) {
        super.setVisibility(visibility);

        if (programSet) {
            this.userVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        setVisibilityInternal(visibility, true);
    }

    protected VisibilityImageButton() {
        super(null);
    }
}
