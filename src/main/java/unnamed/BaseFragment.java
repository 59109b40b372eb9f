/*
 * Base screen that routes view creation to createView and holds a replaceable back action, which
 * BaseActivity runs on the back key. setBackAction goes through the overridable
 * onBackActionChanged, so subclasses can react to a new action after recording it. The default is
 * the shared EMPTY instance, which the activity checks by identity to fall back to normal back
 * handling.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's screens. backAction holds the header back action; EMPTY means there is none.
 */
public abstract class BaseFragment extends Fragment {
    /** No back action: compared by identity, and running it leaves the screen as it is. */
    public static final Callback EMPTY = () -> { };

    public Callback backAction = EMPTY;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    /**
     * Final entry point, so every change passes through the subclass hook.
     */
    public final void setBackAction(Callback handler) {
        onBackActionChanged(handler);
    }

    /** Records the new back action; subclasses call super first. */
    public void onBackActionChanged(Callback handler) {
        backAction = handler;
    }

    /** Runs the back action. */
    public final void runBackAction() {
        backAction.onComplete();
    }

    /**
     * Screens return false to block back; BaseActivity then ignores the key.
     */
    public boolean isBackEnabled() {
        return true;
    }

    public boolean isScanState() {
        return false;
    }

    /** Starts an activity; an intent that nothing can handle is ignored. */
    public final void startIntent(Intent intent) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app resolves the
            // intent.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing installed handles it, so the tap has no effect.
        }
    }
}
