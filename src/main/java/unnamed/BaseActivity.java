/*
 * Common base of the app's activities. onCreate opens a ServiceSession whose result codes are
 * routed to the onStarted and onExitRequested hooks. The connection is shared with screens through
 * FragmentHost and closed only when the activity is finishing. Permission results go on to the
 * connection's configuration. The back key goes first to currentFragment, which can block it or
 * replace it with its own back action.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity: owns the connection to the service and hands the back key to the current screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements FragmentHost {
    public DeviceConnection connection;
    public BaseFragment currentFragment;
    /** True while the activity is in the foreground (between onResume and onPause). */
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Results: 0 ready, 1 unbound, 2 unbound at the service's request, 3 to 6 command bundles.
        connection = ServiceSession.create(this, (code, data) -> {
            if (code == 0) {
                onStarted();
            } else if (code == 1 || code == 2) {
                onExitRequested(code == 2);
            }
        });
    }

    @Override
    public DeviceConnection getConnection() {
        return connection;
    }

    /** Hook: the service is connected and its data loaded. */
    public void onStarted() {
        // Subclasses react; the base has nothing to set up.
    }

    /** Hook: the service connection ended; manual is true when the service asked the app to close. */
    public void onExitRequested(boolean manual) {
        // Subclasses react; ServiceSession has already dropped its listeners.
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false for a destroy caused by recreation, so only a real exit
        // disconnects.
        if (isFinishing()) {
            connection.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called after super so the connection's configuration receives the request code and grant
        // results as well.
        connection.getConfig().onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = currentFragment;
        // A screen that reports back as disabled swallows the key completely.
        if (fragment != null && !fragment.isBackEnabled()) {
            return;
        }
        // Identity with EMPTY means no custom action, and the default back handling of the
        // activity runs instead.
        if (fragment != null && fragment.backAction != BaseFragment.EMPTY) {
            fragment.runBackAction();
        } else {
            super.onBackPressed();
        }
    }
}
