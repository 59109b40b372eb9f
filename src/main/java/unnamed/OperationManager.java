/*
 * Keeps the key operations received from a server and stores each one encrypted in a private
 * directory. From them it derives an ordered map of active operations and the physical devices
 * they unlock. The constructor loads the saved files. update then rebuilds activeOperations,
 * devices, activeDevices and the next expiryTask post in a fixed order before notifying start
 * listeners. UpdateScheduler runs server refresh rounds, throttled to one per 30 s and reposted
 * every four hours, while sendFeedback posts each stored feedback file as one JSON body. init
 * creates the single static instance and close releases it, and the public mutable maps are shared
 * with ExpiryTask and the request callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import fr.dralerix.welcomrcore.internal.service.Service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class keeps the active operations.
 *
 */
public final class OperationManager implements ServiceRegistry, Serializable {
    /**
     * Assigned only by init when it is null and reset by close; getInstance throws while it is
     * null.
     */
    public static OperationManager instance = null;
    /**
     * requestOperation reports NEW_DATA with the parsed set, NO_CHANGE for 304, REMOVED for 410,
     * NO_CONNECTION for NoConnectionError and ERROR for everything else; all but NEW_DATA carry null.
     */
    enum FetchResult {NEW_DATA, NO_CHANGE, REMOVED, NO_CONNECTION, ERROR}

    /**
     * This class schedules the retrieval of the updates with the servers.
     *
     */
    public final class UpdateScheduler implements Runnable {
        /**
         * Listeners waiting for the current round. scheduleUpdate pushes at the head and
         * notifyCallbacks iterates from the head, so the most recently added listener is told
         * first. Each is called once and then removed.
         */
        public ArrayDeque<ServiceRegistry.StatusListener> callbacks = new ArrayDeque<>();
        /**
         * Bound to the constructing thread's looper. It runs this scheduler and its four-hour
         * repost, and is null after close, which stops notifyCallbacks from reposting.
         */
        public Handler callbackHandler = new Handler();
        /**
         * Clock.now() value of the last round that got past the 30 s check; a forced
         * scheduleUpdate sets it back to 0.
         */
        long lastUpdate = 0;

        /**
         * True from the start of a round until notifyCallbacks. While it is set, run returns at
         * once and scheduleUpdate does not post.
         */
        boolean running = false;
        boolean busy;
        /**
         * Snapshot of operations.values() taken when a round starts, so later changes to
         * operations do not alter the queue of this round.
         */
        ArrayDeque<AccessKeySet> pendingOperations;

        UpdateScheduler() {}

        /**
         * Ends a round by calling and removing each waiting listener with err, then reposting the
         * scheduler and clearing running.
         */
        final void notifyCallbacks(int err) {
            for (Iterator<StatusListener> iter = callbacks.iterator(); iter.hasNext(); ) {
                iter.next().onStatus(err);
                iter.remove();
            }
            if (callbackHandler != null)
                callbackHandler.postDelayed(this, 4 * 3600 * 1000); // once every four hours
            running = false;
        }

        /**
         * Update operations with server.
         */
        @Override
        public final void run() {
            // A second post that arrives while a round is in flight does nothing; the round ends
            // only through notifyCallbacks.
            if (!running) {
                running = true;
                // With nothing to refresh, the round ends at once with status 1.
                if (operations.size() == 0) {
                    notifyCallbacks(1);
                    return;
                }

                long now = Clock.now();
                // at most one update every 30 s
                if (now < lastUpdate + 30) {
                    new StringBuilder("Too early to update operations (wait ").append(lastUpdate + 30 - now).append(" s)");
                    notifyCallbacks(1);
                    return;
                }
                // Set only once the round goes ahead, so rejected calls do not extend the wait.
                // With lastUpdate 1000, now 1020 is refused (1020 < 1030, 10 s left), while now
                // 1030 proceeds.
                lastUpdate = now;

                new StringBuilder("Updating ").append(operations.size()).append(" operations...");
                pendingOperations = new ArrayDeque<>(operations.values());
                busy = false;
                // The size check above ensures that pop never meets an empty deque. Only the head
                // is requested here, and it is removed from the queue.
                updateOperation(pendingOperations.pop());
            }
        }

        /**
         * Send the update request to the server.
         * @param operation operation to update.
         *                  Multiple requests are generated to update all the operations.
         */
        public final void updateOperation(AccessKeySet operation) {
            // One request per call, sent with the operation's own token. The OperationUpdater gets
            // the FetchResult and parsed set, together with a callback that refers back to this
            // scheduler.
            requestOperation(requestQueue, operation.token, new OperationUpdater(OperationManager.this, operation, new ConnectionResultCallback(this)));
        }
    }

    /**
     * Holds one encrypted file per operation, named by its record.deviceId, plus feedback files
     * whose name before the first dot is that deviceId.
     */
    File directory;
    private Service service;
    private byte[] deviceKey;
    public UpdateScheduler scheduler;

    /**
     * Volley queue built by SslNetwork on the constructing looper; both fetches and feedback posts
     * go through it, and close stops it.
     */
    RequestQueue requestQueue;


    public boolean visible;

    public HashMap<String, AccessKeySet> operations; // Key record.deviceId. Contains all received operations.
    /**
     * Rebuilt by each update as the operations that are retrieved and not past their latest end
     * date, in sorted order.
     */
    public LinkedHashMap<String, AccessKeySet> activeOperations; // operations to use for connection.

    public HashMap<String, Device> devices; // known devices. Key key.phy. Contains all known, even if not active.
    /**
     * Subset of devices with at least one key whose window contains the current time; getDevices
     * returns this map.
     */
    public HashMap<String, Device> activeDevices; // devices with an active key.

    /**
     * Order matters. directory and deviceKey must be set before loadOperations decrypts files, and
     * the maps must exist before loading fills operations. handler must exist before InitTask is
     * posted to the current looper.
     */
    private OperationManager(Service s, Callback callback) {
        service = s;
        visible = false;

        directory = service.getDir("rawOperations", Context.MODE_PRIVATE);
        // The ANDROID_ID string's bytes cut to four bytes form the key passed to encryptData,
        // which ties every stored file to this device.
        deviceKey = Arrays.copyOf(Settings.Secure.getString(service.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(), 4);

        requestQueue = SslNetwork.requestQueue(s, Looper.myLooper());
        handler = new Handler();

        scheduler = new UpdateScheduler();

        operations = new HashMap<>();
        activeOperations = new LinkedHashMap<>();
        devices = new HashMap<>();
        activeDevices = new HashMap<>();

        listeners = new ArrayList<>();

        // Unregistered again in close.
        RequirementsManager.getInstance().addListener(tokenListener);

        loadOperations();
        // Posting defers InitTask until after the constructor returns, so init has already
        // assigned instance when the task runs on this looper.
        handler.post(new InitTask(this, callback));
    }

    /**
     * Sends one uncached GET with the token in a k-token header and reports the outcome to
     * listener as a FetchResult. Each Volley outcome, success or error, leads to exactly one
     * onValues call.
     */
    final void requestOperation(RequestQueue rq, final String operationToken, final PairListener<FetchResult, AccessKeySet> listener) {
        final Request<String> req = new StringRequest("https://eu.server.example/operation", response -> {
            AccessKeySet result = null;
            try {
                JsonReader json = new JsonReader(new StringReader(response));
                // The parser gets a fresh random UUID as its second argument, where
                // loadOperationFile passes the file name instead.
                result = AccessKeySet.parse(json, UUID.randomUUID().toString());
            } catch (IOException e) {
                String.format("Can't decode operation %s", operationToken);
                listener.onValues(FetchResult.ERROR, null);
                return;
            }
            listener.onValues(FetchResult.NEW_DATA, result);
        }, error -> {
            // Stays -1 unless error.networkResponse is set. Only 304 and 410 get their own results.
            int errCode = -1;
            if (error != null && error.networkResponse != null)
                errCode = error.networkResponse.statusCode;
            switch (errCode) {
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    listener.onValues(FetchResult.NO_CHANGE, null);
                    return;
                case HttpURLConnection.HTTP_GONE:
                    listener.onValues(FetchResult.REMOVED, null);
                    return;
            }
            if (error == null) {
                String.format("errCode: %d", errCode);
                listener.onValues(FetchResult.ERROR, null);
            } else if (error instanceof NoConnectionError) {
                new StringBuilder("No connection to get operation: ").append(error.getMessage());
                listener.onValues(FetchResult.NO_CONNECTION, null);
            } else {
                String.format("errCode: %d", errCode);
                listener.onValues(FetchResult.ERROR, null);
            }
        }) {
            @Override public final Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(1);
                headers.put("k-token", operationToken);
                // The app tag is prefixed to the platform's http.agent system property.
                headers.put("User-agent", "AccessApp/37 " + System.getProperty("http.agent"));
                return headers;
            }
            // A response with no body becomes an error, so the success lambda only sees decoded
            // strings.
            @Override protected final Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response.data == null)
                    return Response.error(new VolleyError(response));
                return super.parseNetworkResponse(response);
            }
        };
        // Each fetch goes to the server instead of Volley's cache, which lets 304 and 410 reach
        // the error handler.
        req.setShouldCache(false);
        // 3000 ms initial timeout and two retries, so up to three attempts. With the default
        // multiplier of 1 the timeouts grow from 3 s to 6 s to 12 s.
        req.setRetryPolicy(new DefaultRetryPolicy(3000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(req);
    }

    static final boolean isFeedbackFileName(String name) {
        // matches() needs the whole name to fit, so upper-case hex digits or extra text are
        // rejected.
        return name.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}.dat");
    }

    static final boolean isOperationFileName(String name) {
        // Accepts exactly the lower-case form that UUID.toString() produces, with no extension.
        return name.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    }

    private void loadOperations() {
        // Each regular file passed by the filter is loaded into operations; a file that fails is
        // deleted by loadOperationFile.
        File[] files = directory.listFiles(OperationFileFilter.FILTER);
        for (File file : files) {
            if (!file.isDirectory()) {
                loadOperationFile(file);
            }
        }
    }

    /**
     * Reads the whole file in one call, decrypts it with the key and the file name, and parses the
     * JSON. The result is stored under record.deviceId rather than the file name. Any IOException
     * deletes the file and returns false.
     */
    private boolean loadOperationFile(File file) {
        new StringBuilder("loading file ").append(file.getAbsolutePath());

        try (BufferedInputStream buff = new BufferedInputStream(new FileInputStream(file))) {
            byte[] data = new byte[(int) file.length()];
            int dataLen = buff.read(data, 0, (int) file.length());

            // A short single read is treated as corrupt data, and the file is then deleted in the
            // catch below.
            if (dataLen != file.length()) {
                throw new IOException("Wrong data size from " + file.getName() + " (read: " + dataLen + ", wanted: " + file.length() + ")");
            } else {
                // encryptData serves for both directions: saveOperation applies it to encrypt and
                // this line applies the same call to decode.
                StringReader stringReader = new StringReader(new String(encryptData(data, file), 0, dataLen));

                JsonReader json = new JsonReader(stringReader);
                AccessKeySet operation = AccessKeySet.parse(json, file.getName());
                new StringBuilder("Operation ").append(operation.token).append(" with ").append(operation.keys.size()).append(" keys");
                // Keyed by deviceId, so a second file with the same deviceId replaces the first
                // one.
                operations.put(operation.record.deviceId, operation);
                return true;
            }
        } catch (IOException e) {
            String.format("File %s can't be loaded: %s", file.getAbsolutePath(), e.getMessage());
            file.delete();
        }
        return false;
    }

    /**
     * The part of the file name before the first dot, with dashes removed, goes to Clock.hexToBytes;
     * a UUID name gives 32 hex digits. "<id>" and "<id>.dat" therefore get the same value, and a
     * renamed file can no longer be decoded.
     */
    final byte[] encryptData(byte[] data, File file) {
        return Crypto.aesCtrXor(deviceKey, data, Clock.hexToBytes(file.getName().split("\\.")[0].replace("-", "")));
    }

    /**
     * Overwrites the file named after record.deviceId with the encrypted JSON. That name is what
     * loadOperationFile later feeds back into encryptData, so the file decodes on reload. An
     * IOException is not rethrown.
     */
    public final void saveOperation(AccessKeySet operation) {
        File file = new File(directory, operation.record.deviceId);
        String.format("saving file %s with operation %s", file.getAbsolutePath(), operation.token);
        try {
            BufferedOutputStream buff = new BufferedOutputStream(new FileOutputStream(file));
            StringWriter sw = new StringWriter();
            JsonWriter json = new JsonWriter(sw);
            operation.write(json);
            buff.write(encryptData(sw.toString().getBytes(), file));
            buff.close();
        } catch (IOException e) {
            String.format("File %s can't be saved (%s)", file.getAbsolutePath(), e.getMessage());
        }
    }

    /**
     * Finds the soonest future boundary among the keys held by devices. For keys not yet started
     * that is the start date, and for running keys the end date; finished keys are skipped. For
     * example, with now 100, a key starting at 150 and another running until 120 give nextChange
     * 120.
     */
    private void scheduleNextChange(long now) {

        long nextChange = Long.MAX_VALUE;
        for (Device device : devices.values()) {
            for (ArrayList<Device.OperationRef> operations : device.operations.values()) {
                for (Device.OperationRef operation : operations) {
                    if (now < operation.operation.startDate) {
                        if (operation.operation.startDate < nextChange)
                            nextChange = operation.operation.startDate;
                    } else if (now < operation.operation.endDate) {
                        if (operation.operation.endDate < nextChange)
                            nextChange = operation.operation.endDate;
                    }
                }
            }
        }
        // Cancels any earlier post first, so at most one expiryTask is pending.
        handler.removeCallbacks(expiryTask);
        if (nextChange != Long.MAX_VALUE) {
            // Dates are in seconds and are turned into a millisecond delay. With nextChange 120
            // and a current time of 100500 ms, the delay is 19500 ms.
            long delayMs = nextChange*1000 - System.currentTimeMillis();
            new StringBuilder("Next change in operations: ").append(String.valueOf(delayMs / 1000)).append(" s");
            handler.postDelayed(expiryTask, delayMs);
        }
    }

    /**
     * Update the operations valid at the moment
     * @param now timestamp when the operations are read
     */
    private void updateActiveOperations(long now) {
        // An operation is active when it has been retrieved (retrieveAfter not -1) and now has not
        // passed its latest end date. Operations that start in the future are included.
        activeOperations.clear();
        for (Map.Entry<String, AccessKeySet> operationEntry : operations.entrySet()) {
            AccessKeySet operation = operationEntry.getValue();

            // With a latestEndDate of 500, the operation is still active at now 500 and drops out
            // at 501.
            boolean valid = operation.retrieveAfter != -1 && now <= operation.latestEndDate();

            if (valid)
                activeOperations.put(operationEntry.getKey(), operation);

            ArrayList<Integer> opCodes = new ArrayList<>();
            for (AccessKey key : operation.keys) {
                opCodes.add(key.opCode);
            }
            new StringBuilder("Operation: ").append(operation.record.deviceId).append(operation.retrieveAfter != -1 ?
                            new StringBuilder(", name: '").append(operation.getName()).append("', dates: ").append(Clock.format(operation.record.startDate))
                                    .append("-").append(Clock.format(operation.record.endDate)).append(", opCodes: ").append(opCodes)
                                    .append(" ").append(valid ? "" : "in").append("active").toString() :
                            ", token: " + operation.token + ", not retrieved");
        }

        // sort operations: status 1 first, then status 2, then by dates, then by device id
        List<Map.Entry<String, AccessKeySet>> entriesList = new ArrayList<>(activeOperations.entrySet());
        // Status 1 first, by earliest start. Then status 2, by earliest start. Then the rest: by
        // latest end if both have started, otherwise by earliest start. deviceId breaks ties.
        Collections.sort(entriesList, (a, b) -> {
            KeyRecord left = a.getValue().record;
            KeyRecord right = b.getValue().record;
            long start1 = a.getValue().earliestStartDate();
            long start2 = b.getValue().earliestStartDate();

            GUEST:
            if (left.status != 1 && right.status == 1) {
                return 1;
            } else if (left.status == 1 && right.status != 1) {
                return -1;
            } else if (left.status == 1) {
                // Taking signum of the long difference before the int cast keeps the sign. A
                // direct cast of a difference such as 4294967296 would yield 0.
                int sgn = (int) Math.signum(start1 - start2);
                if (sgn != 0) return sgn;
            }

            ADMIN:
            if (left.status != 2 && right.status == 2) {
                return 1;
            } else if (left.status == 2 && right.status != 2) {
                return -1;
            } else if (left.status == 2) {
                int sgn = (int) Math.signum(start1 - start2);
                if (sgn != 0) return sgn;
            } else if (now >= start1 && now >= start2) {
                int sgn = (int) Math.signum(a.getValue().latestEndDate() - b.getValue().latestEndDate());
                if (sgn != 0) return sgn;
            } else {
                int sgn = (int) Math.signum(start1 - start2);
                if (sgn != 0) return sgn;
            }

            // Map keys are distinct, so this tie-break makes the order total and repeatable.
            return left.deviceId.compareTo(right.deviceId);
        });

        // Rebuilt in sorted order, because getOperations iterates this LinkedHashMap as it is.
        activeOperations.clear();
        for (Map.Entry<String, AccessKeySet> entry : entriesList) {
            activeOperations.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Populate list of known physical devices
     */
    private void rebuildDevices() {
        // Every Device is destroyed and rebuilt on each update. Only visible active operations
        // contribute keys.
        for (Device device : devices.values())
            device.destroy();
        devices.clear();

        for (Map.Entry<String, AccessKeySet> operationEntry : activeOperations.entrySet()) {
            AccessKeySet operation = operationEntry.getValue();
            
            if (!operation.record.visible) {
                new StringBuilder("Operation ").append(operation.record.deviceId).append(" not visible");
                continue;
            }
            KeyMetadata metadata = operation.record.metadata;
            for (AccessKey key : operation.keys) {
                String phy = key.phy;
                // Keys from different operations for the same phy share one Device.
                Device device = devices.get(phy);
                if (device == null) {
                    device = new Device(phy);
                    devices.put(phy, device);
                }
                // When several metadata entries match this phy, the last one visited sets the
                // names.
                for (KeyMetadata.Location location : metadata.locations) {
                    for (KeyMetadata.Device dev : location.devices) {
                        if (dev.phy.equals(phy)) {
                            device.data.locationName = location.name;
                            device.data.name = dev.name;
                        }
                    }
                }
                // The ref pairs the key with the activeOperations key of its operation.
                Device.OperationRef ref = new Device.OperationRef(key, operationEntry.getKey());
                int opCode = ref.operation.opCode;
                ArrayList<Device.OperationRef> entryList = device.operations.get(opCode);
                if (entryList == null) {
                    entryList = new ArrayList<>();
                    device.operations.put(opCode, entryList);
                }
                entryList.add(ref);

                // The entry shown for this opCode comes from findOperation when it returns a ref;
                // otherwise the ref just added is used.
                Device.OperationRef latestRef = device.findOperation(opCode, true);
                if (latestRef != null) ref = latestRef;

                // Overwrites any earlier entry for the same opCode on this device.
                device.data.keys.put(opCode, new DeviceState.KeyEntry(opCode, ref.operationName, ref.operation.proactiveMode, ref.operation.startDate, ref.operation.endDate, ref.operation.usageLimit));
            }
        }
    }

    /**
     * A device is active if any of its keys has startDate <= now <= endDate; with a key from 100
     * to 200, the device is active at 200 and not at 201. Unlike active operations, keys that
     * start in the future do not count. Active devices are refreshed and the others unregistered.
     */
    private void updateActiveDevices(long now) {
        activeDevices.clear();
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            Device device = entry.getValue();
            boolean devActive = false;

            SEARCH:
            for (ArrayList<Device.OperationRef> opList : device.operations.values()) {
                for (Device.OperationRef op : opList) {
                    if (op.operation.startDate <= now && now <= op.operation.endDate) {
                        devActive = true;
                        break SEARCH;
                    }
                }
            }

            if (devActive) {
                activeDevices.put(entry.getKey(), device);
                device.refresh();
            } else {
                device.unregister();
            }
        }
    }

    /////////////////////////////////////////////////////////////// API
    public Handler handler;
    /**
     * One shared instance, so removeCallbacks in scheduleNextChange and close can cancel the
     * pending post.
     */
    public Runnable expiryTask = new ExpiryTask(this);

    /**
     * Start listeners called at the end of every update.
     */
    public ArrayList<StartListener> listeners;

    // sends the pending feedback when the requirements change
    public PermissionRequirements.RequirementsListener tokenListener = new FeedbackRetryListener(this);

    public static OperationManager getInstance() {
        // Throws before init and again after close.
        if (instance == null)
            throw new RuntimeException("Storage not initialized");
        return instance;
    }

    public static void init(Service s, Callback callback) {
        // Only the first call creates the manager; later calls ignore their arguments until close
        // resets instance.
        if (instance == null)
            instance = new OperationManager(s, callback);
    }

    @Override
    public final HashMap<String, Device> getDevices() {
        // Returns the live map that each update clears and refills.
        return activeDevices;
    }
    @Override
    public final LinkedHashMap<String, ? extends Reservation> getOperations() {
        // Live map in sorted order, replaced in place on each update.
        return activeOperations;
    }

    /**
     * Add a listener for operations data initialisation, unless it is already registered.
     * @param listener listener to add
     */
    @Override
    public final void addStartListener(StartListener listener) {
        boolean found = false;
        for (StartListener cb : listeners) {
            // Compared by identity, so two distinct but equal listeners are both kept.
            if (cb == listener) {
                found = true;
                break;
            }
        }
        if (!found)
            listeners.add(listener);
    }
    @Override
    public final void removeStartListener(StartListener listener) {
        for (StartListener cb : listeners) {
            if (cb == listener) {
                listeners.remove(cb);
                // Stopping right after the removal avoids advancing an iterator over a list that
                // has just been modified.
                break;
            }
        }
    }
    private void notifyListeners() {
        // Iterates over a copy, so a listener may add or remove listeners from inside onStarted.
        for (StartListener listener : (ArrayList<StartListener>) listeners.clone()) {
            listener.onStarted();
        }
        service.notifier.sendSnapshot();
    }

    /**
     * Steps run in dependency order. rebuildDevices reads activeOperations, scheduleNextChange
     * reads the rebuilt devices, and updateActiveDevices runs after each device has updated its
     * active keys.
     */
    public final void update() {
        final long now = Clock.now();

        new StringBuilder("#operations ").append(operations.size());
        updateActiveOperations(now);
        new StringBuilder("#activeOperations ").append(activeOperations.size());
        rebuildDevices();
        new StringBuilder("#knownDevices ").append(devices.size());

        scheduleNextChange(now);

        for (Device device : devices.values())
            device.updateActiveKeys(now);
        updateActiveDevices(now);
        new StringBuilder("#activeDevices ").append(activeDevices.size());
        notifyListeners();
    }

    final static void onFeedbackSent(String operationDeviceId, File file) {
        String.format("Feedback for operation %s sent ", operationDeviceId);
        // Deletes the feedback file once its upload has been accepted.
        file.delete();
    }
    /**
     * Send logs from devices to the server.
     */
    final void sendFeedback() {
        // Each feedback file becomes one POST with the operation's token, and the file is deleted
        // or kept depending on the outcome.
        File[] files = directory.listFiles(FeedbackFileFilter.FILTER);
        for (final File file : files) {
            if (!file.isDirectory()) {
                new StringBuilder("Sending ").append(file.getName()).append(" to server");

                // The name before the first dot is the operation's deviceId; files for operations
                // no longer held are deleted without sending.
                final String operationDeviceId = file.getName().split("\\.")[0];
                final AccessKeySet operation = operations.get(operationDeviceId);
                if (operation == null) {
                    String.format("Operation %s not found for file %s", operationDeviceId, file.getName());
                    file.delete();
                    continue;
                }

                JSONObject json = new JSONObject();
                JSONObject sub, info;
                JSONArray array;

                BufferedInputStream buff = null;
                try {
                    buff = new BufferedInputStream(new FileInputStream(file));
                    byte[] data;
                    ByteBuffer bb;
                    String value;
                    int len;
                    // Records are a 4-byte big-endian length followed by that many encrypted
                    // bytes, for example 00 00 00 2A and then 42 bytes. The loop ends when the
                    // stream ends exactly at a record boundary.
                    for (;;) {
                        bb = ByteBuffer.allocate(Integer.BYTES);
                        len = buff.read(bb.array());
                        if (len == -1)
                            break;
                        if (len != bb.array().length) {
                            throw new IOException("Wrong data size from " + file.getName() + " (read: " + len + ", wanted: " + bb.array().length + ")");
                        } else {
                            data = new byte[bb.getInt()];
                            len = buff.read(data);
                            if (len != data.length) {
                                throw new IOException("Wrong data size from " + file.getName() + " (read: " + len + ", wanted: " + data.length + ")");
                            } else {
                                JSONObject entry = new JSONObject(new String(encryptData(data, file), 0, len));

                                // Entries are grouped as json[phy][salt] arrays of info objects.
                                // Two entries for phy X with salt 3 give
                                // {"X":{"3":[info1,info2]}}.
                                value = entry.getString("phy");
                                if (json.has(value)) {
                                    sub = json.getJSONObject(value);
                                } else {
                                    sub = new JSONObject();
                                    json.put(value, sub);
                                }
                                value = String.valueOf(entry.getInt("salt"));
                                if (sub.has(value)) {
                                    array = sub.getJSONArray(value);
                                } else {
                                    array = new JSONArray();
                                    sub.put(value, array);
                                }
                                info = entry.getJSONObject("info");
                                array.put(info);
                            }
                        }
                    }
                } catch (IOException e) {
                    String.format("File %s can't be loaded: %s", file.getAbsolutePath(), e.getMessage());
                    file.delete();
                } catch (JSONException e) {
                    String.format("Content from %s has wrong format: %s", file.getAbsolutePath(), e.getMessage());
                    file.delete();
                } finally {
                    // Closed here on every path; a failure to close is ignored.
                    if (buff != null) try { buff.close(); } catch (IOException ignored) {}
                }

                new StringBuilder("Feedback: ").append(json);

                // When error.networkResponse is set, the file is kept for a retry only on 500 and deleted for
                // any other code. When error.networkResponse is null, the file is kept.
                Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, "https://eu.server.example/feedback", json, new FeedbackSuccessListener(operationDeviceId, file), error -> {
                    int errCode = -1;
                    if (error.networkResponse != null) {
                        errCode = error.networkResponse.statusCode;
                        if (errCode == 500) // internal error
                            ;
                        else
                            file.delete();
                    }
                    String.format("Can't send feedback for operation %s to server, retry later (%s)", operationDeviceId, errCode + ", " + error.getMessage());
                }) {
                    @Override
                    public final Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>(1);
                        headers.put("k-token", operation.token);
                        headers.put("User-agent", "AccessApp/37 " + System.getProperty("http.agent"));
                        return headers;
                    }

                    @Override
                    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Only 201 counts as success. Any other status, such as 200, becomes an
                        // error with networkResponse set, so the error handler deletes the file.
                        if (response.statusCode != HttpURLConnection.HTTP_CREATED)
                            return Response.error(new VolleyError(response));

                        // The response body is not used, and a null cache entry is returned.
                        return Response.success(new JSONObject(), null);
                    }
                };
                req.setShouldCache(false);
                req.setRetryPolicy(new DefaultRetryPolicy(3000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(req);
            }
        }
    }

    @Override
    public final synchronized void requestUpdate(StatusListener listener) {
        // Not forced, so the 30 s throttle applies.
        scheduleUpdate(false, listener);
    }

    /**
     * Fetch updated operations from server
     * @param forced if true, updates even if too soon since last update.
     * @param listener callback to notify server connection results.
     */
    final synchronized void scheduleUpdate(boolean forced, StatusListener listener) {
        UpdateScheduler scheduler = this.scheduler;
        // Clearing lastUpdate lets the next run pass the 30 s check.
        if (forced)
            scheduler.lastUpdate = 0;
        // Cancels the pending four-hour run, so the run posted below replaces it.
        scheduler.callbackHandler.removeCallbacks(scheduler);
        if (listener != null)
            scheduler.callbacks.push(listener);
        // While a round is running the listener is only queued and is told when that round ends.
        if (scheduler.callbackHandler != null && !scheduler.running) {
            scheduler.callbackHandler.post(scheduler);
        }
    }

    @Override
    public final synchronized void fetchOperation(final AccessToken token, final ResultListener listener) {
        // Only source 0 is accepted; any other source gets result 3 immediately.
        if (token.source != 0) {
            new StringBuilder("Wrong token type").append(token.value);
            listener.onResult(3);
            return;
        }

        // No request is sent from here. The token, listener and callback go to a TokenRequest
        // registered as a RequirementsManager listener.
        TokenResultCallback callback = new TokenResultCallback(this, token, listener);
        TokenRequest request = new TokenRequest(this, token, listener, callback);
        RequirementsManager.getInstance().addListener(request);
    }

    static final void onTokenResult(ResultListener listener, AccessToken token, RequirementsManager.HeartbeatCallback callback, int result) {
        // Result 2 gives the listener 6 and skips the callback. Otherwise the callback gets true
        // only for result 0, so result 1 passes false.
        if (result == 2) {
            listener.onResult(6);
        } else {
            new StringBuilder("Fetching token ").append(token.value).append(" operation");
            callback.onResult(result == 0);
        }
    }

    public final void close() {
        // Teardown order: stop the scheduler from reposting and stop the network queue, then
        // cancel the expiry post, unregister the listener and clear all state. Resetting instance
        // at the end lets a later init build a new manager.
        visible = false;

        scheduler.callbacks = null;
        scheduler.callbackHandler.removeCallbacks(scheduler);
        scheduler.callbackHandler = null;
        requestQueue.stop();

        handler.removeCallbacks(expiryTask);

        RequirementsManager.getInstance().removeListener(tokenListener);

        listeners.clear();
        activeDevices.clear();
        for (Device device : devices.values())
            device.destroy();
        devices.clear();
        activeOperations.clear();
        for (AccessKeySet operation : operations.values())
            operation.keys.clear();
        operations.clear();
        instance = null;
    }
}
