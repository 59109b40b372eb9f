/*
 * Each operation start rebuilds the state observers for qualifying keys; those observers call
 * showNotification or cancelNotification. A tap on a notification arrives as a broadcast, which
 * the receiver checks against the stored token before executeCommand runs the key's code on the
 * matching device. Each notification owns a timeout task on the shared handler: 10 s after it is
 * shown, none while executing, 2 s after a final result. The notifications map, keyed by device
 * address, is shared with the callback classes.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.widget.RemoteViews;

import android.support.v4.app.NotificationCompat;

import fr.dralerix.welcomrcore.R;
import fr.dralerix.welcomrcore.internal.service.Service;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Shows proximity notifications for active devices whose keys have mode 1 (short range) or 2
 * (long range). It runs the key's command when a notification is tapped, or directly for short
 * range while suspended.
 */
public final class DeviceScanner {
    /**
     * At most one notification per device address: showing a new one for the same address replaces
     * the stored entry.
     */
    TreeMap<String, ScanNotification> notifications;
    NotificationManager notificationManager;
    /**
     * Created in the constructor, so timeout tasks run on the looper of the thread that built the
     * scanner.
     */
    @SuppressWarnings("WeakerAccess")
     Handler handler;
    Service service;
    /**
     * While true, long range arrivals show nothing and short range arrivals run the command at
     * once; setting it also cancels every notification.
     */
    boolean suspended;
    private boolean mustStayStarted;
    /**
     * Each observer is kept next to its device so the next operation start can remove exactly that
     * observer.
     */
    private ArrayList<Pair<Device, DeviceState.StateObserver>> devices;
    private ServiceRegistry.StartListener startListener;
    private final BroadcastReceiver receiver;

    /**
     * Each address gets its own tag with the fixed id 0, so notifications for different devices
     * never replace each other; phy "X" gives "fr.dralerix.welcomr.action.device.X".
     */
    static String notificationTag(String phy) {
        return String.format("fr.dralerix.welcomr.action.device.%s", phy);
    }

    @SuppressWarnings("WeakerAccess")
    public DeviceScanner(Service service) {
        notifications = new TreeMap<>();

        receiver = new BroadcastReceiver() {
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action == null)
                    return;

                switch (action) {
                    case "fr.dralerix.welcomr.action.EXEC_LONG_RANGE":
                    case "fr.dralerix.welcomr.action.EXEC_SHORT_RANGE":
                        String phy = intent.getStringExtra("phy");

                        // A missing address, name or valid code throws instead of being ignored.
                        if (phy == null)
                            throw new RuntimeException("Missing bundle phy");

                        ScanNotification notification = notifications.get(phy);
                        String token = intent.getStringExtra("token");

                        // Only a tap matching the notification currently stored for that address
                        // runs the command; once cancelNotification has removed the entry, or the
                        // token differs, the broadcast is ignored.
                        if (notification == null || token == null || !token.equals(notification.token))
                            return;

                        // Switching to executing also removes the pending 10 s timeout, so the
                        // notification stays up while the command runs.
                        notification.updateState(ScanNotification.STATE_EXECUTING);

                        String name = intent.getStringExtra("name");

                        if (name == null)
                            throw new RuntimeException("Missing bundle name");

                        // An absent extra falls back to CMD_INVALID, which then fails the validity
                        // check.
                        int code = intent.getIntExtra("code", ProtocolCommands.CMD_INVALID);

                        if (!ProtocolCommands.isValidCommand(code))
                            throw new RuntimeException("Missing bundle code");

                        // The result comes back through BooleanResultCallback, which moves this
                        // notification to success or failed if it still exists.
                        executeCommand(name, phy, code, action.equals("fr.dralerix.welcomr.action.EXEC_SHORT_RANGE"), new BooleanResultCallback(DeviceScanner.this, phy));
                        break;
                }
            }
        };

        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (this.notificationManager == null)
            throw new RuntimeException("Can't get system notification service");

        this.handler = new Handler();

        // From Android O a notification must name an existing channel; this id matches the one
        // each builder uses.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.notificationManager.createNotificationChannel(new NotificationChannel("fr.dralerix.welcomr.channel.event", service.getString(R.string.proximity_event_channel_name), NotificationManager.IMPORTANCE_HIGH));

        this.devices = new ArrayList<>();
        this.suspended = false;
        this.mustStayStarted = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction("fr.dralerix.welcomr.action.EXEC_SHORT_RANGE");
        filter.addAction("fr.dralerix.welcomr.action.EXEC_LONG_RANGE");
        // Stays registered until stop unregisters it.
        service.registerReceiver(receiver, filter);

        // Runs on each operation start. It drops every observer added earlier, then registers one
        // per active device key with mode 1 or 2, so the list mirrors the current keys. Kept,
        // so stop removes this same instance.
        OperationManager.getInstance().addStartListener(startListener =
                () -> {
                    for(Pair<Device, DeviceState.StateObserver> p : this.devices)
                        p.first.removeObserver(p.second);

                    this.devices.clear();
                    // Reset here and set again only while a mode 1 or 2 key remains.
                    this.mustStayStarted = false;

                    // A device with several mode 1 or 2 keys gets one observer per key.
                    for(Device device : OperationManager.getInstance().activeDevices.values())
                        for(DeviceState.KeyEntry key : device.data.keys.values())
                            if(key.proactiveMode == 1 || key.proactiveMode == 2) {
                                this.mustStayStarted = true;

                                String name = device.data.name;
                                String phy = device.data.address;
                                // The key's opCode is the command code sent when the notification
                                // is used.
                                int code = key.opCode;

                                // Mode 1 leads to the short range callback, anything else here
                                // (mode 2) to the long range one.
                                DeviceState.StateObserver stateObserver = key.proactiveMode == 1
                                        ? new ShortRangeCallback(DeviceScanner.this, name, phy, code)
                                        : new LongRangeCallback(DeviceScanner.this, name, phy, code);

                                device.addObserver(stateObserver);
                                this.devices.add(Pair.create(device, stateObserver));
                            }
                });
    }

    /**
     * Removes both the displayed notification and its map entry, so a later tap on the same
     * address finds nothing to run.
     */
    final void cancelNotification(String phy) {
        notificationManager.cancel(notificationTag(phy), 0);
        notifications.remove(phy);
    }

    /**
     * A new ScanNotification brings a fresh token, so it replaces any earlier entry for this
     * address; unless updateState runs first, its timeout removes it after 10 s.
     */
    final void showNotification(String name, String phy, int code, boolean shortRange) {
        ScanNotification notification = new ScanNotification(name, phy, code, shortRange);

        notifications.put(phy, notification);
        notificationManager.notify(notificationTag(notification.phy), 0, notification.builder.build());
        handler.postDelayed(notification.timeoutTask, 10000L);
    }

    /**
     * Unregisters the start listener and the broadcast receiver, then removes every notification
     * this manager shows.
     */
    public final void stop() {
        OperationManager.getInstance().removeStartListener(startListener);

        service.unregisterReceiver(receiver);
        notificationManager.cancelAll();
    }

    /**
     * Finds the device among those observed since the last operation start by matching its
     * address. If none matches, the listener gets false at once and nothing is broadcast.
     * Otherwise a start broadcast (7010 for short range, 7030 for long range) precedes runCommand,
     * and ExecResultCallback sends the finishing broadcast with the result.
     */
    final void executeCommand(String name, String phy, int code, boolean shortRange, ValueListener<Boolean> callback) {
        Device device = null;

        for (Pair<Device, DeviceState.StateObserver> elm : devices) {
            if (elm.first.data.address.equals(phy)) {
                device = elm.first;
                break;
            }
        }

        if (device == null) {
            callback.onValue(false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("phy", phy);
            bundle.putInt("code", code);

            service.broadcastBundle(shortRange ? 7010 : 7030, bundle);

            device.runCommand(code, new ExecResultCallback(DeviceScanner.this, bundle, shortRange, callback));
        }
    }

    /**
     * Only suspending cancels notifications; resuming leaves the map and display untouched until
     * observers fire again.
     */
    public final void setSuspended(boolean suspended) {
        this.suspended = suspended;

        if (suspended)
            this.notificationManager.cancelAll();
    }

    /**
     * True when the most recent operation start found at least one active key with mode 1 or 2.
     */
    public final boolean mustStayStarted() {
        return mustStayStarted;
    }

    /**
     * One proximity notification for one device address, holding its click token, custom views and
     * timeout task.
     */
    final class ScanNotification {
        static final int STATE_IDLE = 0;
        static final int STATE_EXECUTING = 1;
        static final int STATE_SUCCESS = 2;
        static final int STATE_FAILED = 3;
        /**
         * Lets NotificationCancelTask reach the owning scanner.
         */
        final DeviceScanner scanner = DeviceScanner.this;
        /**
         * Device address
         */
        @SuppressWarnings("WeakerAccess")
        String phy;
        String name;
        /**
         * A random UUID per notification; the receiver compares it with the token on the tapped
         * intent.
         */
        String token;
        NotificationCompat.Builder builder;
        int state;
        RemoteViews remoteViews;
        /**
         * Removes this address's notification when it runs; updateState removes and reposts it on
         * the handler.
         */
        Runnable timeoutTask;

        ScanNotification(String name, String phy, int code, boolean shortRange) {
            state = STATE_IDLE;
            this.name = name;
            this.phy = phy;
            this.token = UUID.randomUUID().toString();

            // A request code per device address gives each door's notification its own
            // PendingIntent, so FLAG_UPDATE_CURRENT only replaces that door's extras.
            PendingIntent pi = PendingIntent.getBroadcast(service, phy.hashCode(), new Intent(shortRange ? "fr.dralerix.welcomr.action.EXEC_SHORT_RANGE" : "fr.dralerix.welcomr.action.EXEC_LONG_RANGE").putExtra("name", name).putExtra("phy", phy).putExtra("code", code).putExtra("token", token), PendingIntent.FLAG_UPDATE_CURRENT);

            // The custom layout's content area fires the broadcast when tapped.
            remoteViews = new RemoteViews(service.getPackageName(), R.layout.inner_notification);
            remoteViews.setOnClickPendingIntent(R.id.notification_content, pi);
            remoteViews.setTextViewText(R.id.title, service.getString(R.string.client_notif_title));
            remoteViews.setTextViewText(R.id.text, String.format(service.getString(R.string.client_notif_text), name));

            // The channel id must match the one created in the scanner constructor.
            builder = new NotificationCompat.Builder(service, "fr.dralerix.welcomr.channel.event").setSmallIcon(R.drawable.icon_welcomr).setContentTitle(service.getString(R.string.client_notif_title)).setContentText(String.format(service.getString(R.string.client_notif_text), name)).setTicker(String.format(service.getString(R.string.client_notif_ticker), name)).setWhen(0L);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // The decorated style keeps the system header around the custom content view.
            builder = builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remoteViews);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setCategory(NotificationCompat.CATEGORY_STATUS);

            // Built here but posted only by showNotification and updateState.
            timeoutTask = new NotificationCancelTask(DeviceScanner.ScanNotification.this, phy);
        }

        /**
         * State <br>
         * 0 : idle <br>
         * 1 : executing <br>
         * 2 : success <br>
         * 3 : failed
         */
        final void updateState(int newState) {
            // Removes any pending timeout first, so the earlier timer cannot remove the
            // notification while a command runs.
            handler.removeCallbacks(timeoutTask);

            switch (newState) {
                // Replaces the views with a fresh layout that has no click intent, so tapping
                // again during execution sends nothing.
                case STATE_EXECUTING:
                    builder.setCustomContentView(remoteViews = new RemoteViews(service.getPackageName(), R.layout.inner_notification));
                    remoteViews.setTextViewText(R.id.title, service.getString(R.string.client_notif_started));
                    remoteViews.setTextViewText(R.id.text, String.format(service.getString(R.string.client_notif_text), name));
                    break;
                // Success and failure change only the text line of the executing views, so the
                // started title stays.
                case STATE_SUCCESS:
                    remoteViews.setTextViewText(R.id.text, service.getString(R.string.client_notif_success));
                    break;
                case STATE_FAILED:
                    remoteViews.setTextViewText(R.id.text, service.getString(R.string.client_notif_failed));
                    break;
            }

            // Posting with the same tag and id replaces the shown notification rather than adding
            // one.
            notificationManager.notify(notificationTag(phy), 0, builder.build());

            // After a tap the flow runs executing with no timer, then success or failed, then
            // NotificationCancelTask removes the notification 2000 ms later.
            if (newState != STATE_EXECUTING)
                handler.postDelayed(timeoutTask, 2000L);
        }
    }
}
