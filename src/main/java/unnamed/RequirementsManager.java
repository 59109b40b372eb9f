/*
 * Keeps the device requirements in a map keyed by type and reports them to listeners and through a
 * service broadcast. The constructor sets types 0 and 1 once, from the SDK level and the BLE
 * feature. Types 5 and 6 follow Bluetooth and network location through updateStatus and the
 * broadcast receivers, and type 7 follows a heartbeat request. Types 2 to 4 carry permissions
 * whose status arrives through updateStatus. Like AuthManager, it is a singleton that initialize
 * must create before getInstance.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import fr.dralerix.welcomrcore.R;
import fr.dralerix.welcomrcore.internal.service.Service;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Tracks the device requirements (SDK level, BLE support, permissions,
 * Bluetooth, location and connectivity) and notifies listeners of changes.
 */
public final class RequirementsManager implements PermissionRequirements {

    /**
     * TreeMap, so values come out ordered by type, both from getRequirements and in notifications.
     */
    private TreeMap<Integer, Requirement> resources;
    private RequestQueue requestQueue;
    private ArrayList<RequirementsListener> listeners;
    private Service service;
    /**
     * Read from a string resource; parseInt throws NumberFormatException if it does not hold an
     * integer.
     */
    private final int minSdk;

    /**
     * Marks the requirement as failed and notifies the callback, if any.
     */
    /* package */
    final static void disableResource(Requirement requirement, HeartbeatCallback resultCallback) {
        // Status 1 marks a requirement as failed and 0 as met, as isAllReady and isBleReady read
        // them.
        requirement.setStatus(1);
        if (resultCallback != null)
            resultCallback.onResult(false);
    }

    /**
     * Marks the requirement as met and notifies the callback, if any.
     */
    /* package */
    final static void enableResource(Requirement requirement, HeartbeatCallback resultCallback) {
        requirement.setStatus(0);
        if (resultCallback != null)
            resultCallback.onResult(true);
    }

    private RequirementsManager(Service service, Callback onInitialized) {
        this.service = service;
        this.minSdk = Integer.parseInt(service.getString(R.string.ble_min_sdk_int));
        this.listeners = new ArrayList<>();
        this.requestQueue = SslNetwork.requestQueue(service, Looper.myLooper());
        this.resources = new TreeMap<>();
        this.resources.put(0, new Requirement(0));
        this.resources.put(1, new Requirement(1));
        this.resources.put(5, new Requirement(5));
        this.resources.put(6, new Requirement(6));
        this.resources.put(7, new Requirement(7));
        // Permission entries carry an extra argument of 3 and the permission name. Entries with
        // status 3 are left out of partial notifications.
        this.resources.put(2, new Requirement(2, 3, Manifest.permission.BLUETOOTH));
        this.resources.put(3, new Requirement(3, 3, Manifest.permission.BLUETOOTH_ADMIN));
        this.resources.put(4, new Requirement(4, 3, Manifest.permission.ACCESS_COARSE_LOCATION));
        // Example: with a minimum of 21 on an API 19 device, type 0 gets 1 and isBleReady returns
        // false.
        this.resources.get(0).setStatus(Build.VERSION.SDK_INT >= this.minSdk ? 0 : 1);
        this.resources.get(1).setStatus(this.service.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? 0 : 1);
        // The callback runs on the same thread, after the fixed requirements are set.
        onInitialized.onComplete();
    }

    public static void initialize(Service service, Callback onInitialized) {
        if (instance == null)
            instance = new RequirementsManager(service, onInitialized);
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Get manager from static field
     *
     * @return manager
     */
    public static RequirementsManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("RequiredResources not initialized");
        }
        return instance;
    }

    /**
     * @return true if all resources are enable
     */
    public final boolean isAllReady() {
        // Requires types 0 to 6 to be met; the heartbeat, type 7, does not count here.
        return this.isBleReady()
                && this.resources.get(2).status == 0
                && this.resources.get(3).status == 0
                && this.resources.get(4).status == 0
                && this.resources.get(5).status == 0
                && this.resources.get(6).status == 0;
    }

    /**
     * @return true if BLE stack is supported
     */
    public final boolean isBleReady() {
        return this.resources.get(0).status == 0
                && this.resources.get(1).status == 0;
    }

    @Override
    public final ArrayList<Requirement> getRequirements() {
        // A new list holding the same Requirement objects, so callers see later status changes.
        return new ArrayList<>(this.resources.values());
    }

    /**
     * @param listener Listener
     */
    @Override
    public final void addListener(RequirementsListener listener) {
        for (RequirementsListener l : this.listeners) {
            if (l == listener) return;
        }
        this.listeners.add(listener);
    }

    /**
     * Only supported on the client side.
     */
    @Override
    public final void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        throw new RuntimeException("Can't be called from the service side, only from the client side");
    }

    /**
     * @param listener Listener
     */
    @Override
    public final void removeListener(RequirementsListener listener) {
        for (RequirementsListener l : this.listeners) {
            if (l == listener) {
                this.listeners.remove(l);
                break;
            }
        }
    }

    /**
     * @param updatedRequirements Updated requirements
     */
    public final void updateStatus(ArrayList<Requirement> updatedRequirements) {
        for (Requirement r : updatedRequirements) {
            // Each incoming type must already be a key, or get returns null and setStatus throws
            // NullPointerException.
            this.resources.get(r.type).setStatus(r.status);
        }
        //Force state
        BluetoothManager bluetoothManager = (BluetoothManager) this.service.getSystemService(Service.BLUETOOTH_SERVICE);
        boolean bleState = bluetoothManager != null && bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled();
        this.resources.get(5).setStatus(bleState ? 0 : 1);
        LocationManager locationManager = (LocationManager) this.service.getSystemService(Service.LOCATION_SERVICE);
        boolean networkLocationOn = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        this.resources.get(6).setStatus(networkLocationOn ? 0 : 1);
        // When online, the heartbeat result arrives later through the queue, so the full
        // notification below carries the previous type 7 status. When offline, type 7 is set to 1
        // before it.
        this.checkHeartbeat(new HeartbeatNotifyCallback(this));
        for (Requirement r : this.resources.values()) {
            // Flags every entry and passes true, so the whole set is sent regardless of status.
            r.changed = true;
        }
        this.notifyResources(true);
    }

    /**
     * With all set, every requirement is sent even if none changed. Otherwise only changed entries
     * whose status is not 3 are sent, and nothing is sent when none qualify. Listeners get the
     * list first, then the service broadcasts it, and only then do the sent entries lose their
     * changed flag.
     */
    void notifyResources(boolean all) {
        ArrayList<Requirement> requirements = new ArrayList<>();
        for (Requirement r : this.resources.values()) {
            if (all || (r.status != 3 && r.changed)) {
                requirements.add(r);
            }
        }
        if (requirements.isEmpty() && !all)
            return;
        // The clone lets a listener add or remove listeners during the callback.
        for (RequirementsListener l : (ArrayList<RequirementsListener>) this.listeners.clone()) {
            l.onRequirementsChanged(requirements);
        }
        this.service.broadcastSerializable(4020, requirements);
        // Only sent entries are cleared, so a status-3 entry keeps its changed flag for a later
        // notification.
        for (Requirement r : requirements) {
            r.changed = false;
        }
    }

    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int flags;
                // Only STATE_ON and STATE_TURNING_OFF update type 5; other states return without a
                // notification. Bluetooth is therefore reported as down as soon as it starts
                // turning off.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    case BluetoothAdapter.STATE_ON:
                        flags = 0;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        flags = 1;
                        break;
                    default:
                        return;
                }
                resources.get(5).setStatus(flags == 0 ? 0 : 1);
                notifyResources(false);
            }
        }
    };

    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (lm == null) {
                    throw new RuntimeException("Can't get system location service");
                }
                boolean networkState = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                resources.get(6).setStatus(networkState ? 0 : 1);
                notifyResources(false);
            }
        }
    };

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A connectivity change only starts a heartbeat; type 7 and the listeners are
                // updated from its callback.
                checkHeartbeat(new HeartbeatNotifyCallback(RequirementsManager.this));
            }
        }
    };

    /**
     * Checks the connectivity by requesting the heartbeat endpoint.
     */
    public final void checkHeartbeat(HeartbeatCallback resultCallback) {
        ConnectivityManager cm = (ConnectivityManager) this.service.getSystemService(Service.CONNECTIVITY_SERVICE);
        if (cm == null) {
            throw new RuntimeException("Can't get system connectivity service");
        }
        boolean connected = false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only an active, connected network sends the request. Otherwise type 7 is set to 1 and
        // the callback gets false at once.
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        Requirement heartbeatRequirement = this.resources.get(7);
        if (connected) {
            Request<String> request = new HeartbeatRequest(
                    "https://eu.backend.example/heartbeat",
                    new HeartbeatResponseListener(heartbeatRequirement, resultCallback),
                    new HeartbeatErrorListener(heartbeatRequirement, resultCallback)
            );
            request.setShouldCache(false);
            // 1000 ms timeout and no retry, so an unreachable endpoint fails after one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.requestQueue.add(request);
        } else {
            heartbeatRequirement.setStatus(1);
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        }
    }

    private static RequirementsManager instance = null;

    public interface HeartbeatCallback extends RequestHandler {

        /**
         * Called with the result of the heartbeat check.
         */
        void onResult(boolean checkResult);
    }
}
