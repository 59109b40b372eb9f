package unnamed;

import android.widget.ImageButton;

/**
 * Keeps track of the visibility set by callers
 */
public class VisibilityImageButton extends ImageButton {
    private int userSetVisibility;

    /**
     * With fromUser false the shown visibility changes but the recorded one is kept, so
     * getUserSetVisibility returns the caller's last value.
     */
    protected final void internalSetVisibility(int visibility, boolean fromUser) {
        super.setVisibility(visibility);

        if (fromUser) {
            this.userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        internalSetVisibility(visibility, true);
    }

    protected VisibilityImageButton() {
        super(null);
    }
}
