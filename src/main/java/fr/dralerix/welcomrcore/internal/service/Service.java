/*
 * Foreground service that exchanges Messenger messages with bound clients, queues their requests
 * until it is ready, and routes each request through a chain of handlers. onCreate builds the
 * messenger, the handler objects, the notification channel, receivers for screen, requirements and
 * exit, and a chained uncaught exception handler. onStartCommand posts the persistent
 * notification. Messages are accepted only from registered clients: they are dispatched at once
 * when isReady, otherwise queued until processQueuedMessages replays them. Client registration
 * drives BLE scanning, and shutdown, reached from onDestroy or the notification's exit action,
 * undoes the setup once.
 */
package fr.dralerix.welcomrcore.internal.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Display;
import android.view.WindowManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import fr.dralerix.welcomrcore.R;
import unnamed.BleScanner;
import unnamed.ChainedExceptionHandler;
import unnamed.AuthManager;
import unnamed.ConnectedListener;
import unnamed.DeviceScanner;
import unnamed.OperationManager;
import unnamed.Identifier;
import android.support.v4.app.NotificationCompat;
import unnamed.PausedListener;
import unnamed.ReadyListener;
import unnamed.RequirementsManager;
import unnamed.ResponseCodes;
import unnamed.ServiceHandler;
import unnamed.ServiceLauncher;
import unnamed.ServiceMessageHandler;

public class Service extends android.app.Service
{
    /**
     * Extra key in the start intent holding the fully qualified name of the activity the
     * notification opens.
     */
    private static final String APP_MAIN_ACTIVITY_CLASS_NAME = "mainActivityClassName";
    private static final String NOTIFICATION_CHANNEL_ID = "fr.dralerix.welcomr.channel.service";
    /**
     * The exit action carries the package name in EXIT_SERVICE_PARAM, and screenReceiver shuts
     * down only when it matches this package.
     */
    private static final String EXIT_SERVICE_ACTION = "fr.dralerix.welcomr.action.EXIT_SERVICE";
    private static final String EXIT_SERVICE_PARAM = "fr.dralerix.welcomr.param.EXIT_SERVICE";
    private static final int NOTIFICATION_ID = 533;

    /**
     * Codes handled here directly; every other code goes to commandRouter, then bridge, then
     * notifier. Replies use the request code plus one.
     */
    private static final int REGISTER_CLIENT = 1010;
    private static final int READY_TO_RECEIVE = 1020;
    private static final int UNREGISTER_CLIENT = 1030;
    private static final int SERVICE_STOPPING = 2010;
    private static final int CONNECTIVITY_STATE = 4010;

    /**
     * Registered clients. A message is accepted only if its replyTo matches an entry, and the list
     * size decides when scanning is suspended or released.
     */
    private final List<Client> clients = new ArrayList<>();

    private Messenger messenger;
    /**
     * True from the end of onCreate until shutdown; it is part of isReady and makes shutdown run
     * once.
     */
    private boolean started;
    /**
     * isReady requires these three and started to be true; none is set to true within this class.
     */
    public boolean deviceReady;
    public boolean connectivityReady;
    public boolean locationReady;

    /**
     * Copies of accepted messages that arrived while not ready, kept in arrival order.
     */
    private ArrayDeque<Message> pendingMessages;
    /**
     * One-element array holding the default handler that was in place before onCreate. The same
     * array is given to ChainedExceptionHandler, and shutdown restores its element.
     */
    private Thread.UncaughtExceptionHandler[] previousHandler;

    // Messages sink
    public ServiceHandler commandRouter;
    public ServiceLauncher bridge;
    public ServiceMessageHandler notifier;

    private DeviceScanner deviceScanner;

    //==============================================================================================
    // Interface
    //==============================================================================================
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Class<?> mainActivityClass;

        try
        {
            // An unknown class name ends the start with a RuntimeException; the class is only used
            // as the notification's tap target.
            mainActivityClass = Class.forName(intent.getStringExtra(APP_MAIN_ACTIVITY_CLASS_NAME));

            new StringBuilder().append( "mainActivityClass name: ").append(mainActivityClass.getSimpleName()).append("@").append(Integer.toHexString(mainActivityClass.hashCode()));
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException(e);
        }

        // Tapping opens the activity in a fresh task (NEW_TASK plus CLEAR_TASK). PRIORITY_MIN
        // applies before API 26; from then on the channel importance is used instead.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_welcomr)
                .setContentTitle(getString(R.string.service_notif_title))
                .setContentText(getString(R.string.service_notif_text))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, mainActivityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), 0))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.service_notif_text)));

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these extras.
        notification.addAction(R.drawable.close_action, getString(R.string.service_notif_exit), PendingIntent.getBroadcast(this, 0, new Intent(EXIT_SERVICE_ACTION).putExtra(EXIT_SERVICE_PARAM, getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
        this.startForeground(NOTIFICATION_ID, notification.build());

        // A service the system kills is restarted with the last intent redelivered, so the class
        // name extra is available again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // messenger is created in onCreate, which runs before any bind.
        return this.messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        super.onUnbind(intent);

        // Returning false means onRebind is never called for later binds.
        return false;
    }

    @Override
    public void onCreate()
    {
        // Init state (can be reset)
        this.started = false;
        this.deviceReady = false;
        this.connectivityReady = false;
        this.locationReady = false;

        // Init super
        super.onCreate();

        // Init fields
        this.pendingMessages = new ArrayDeque<>();
        // The handler runs on the main looper, since onCreate runs on the main thread. It keeps
        // only a weak reference to the service, so the Messenger held by clients does not keep the
        // service reachable.
        this.messenger = new Messenger(new IncomingHandler(Looper.myLooper(), new WeakReference<>(this)));
        // Each handler gets this service and a listener built on it; shutdown clears their service
        // fields again.
        this.bridge = new ServiceLauncher(this, new PausedListener(this));
        this.notifier = new ServiceMessageHandler(this, new ConnectedListener(this));
        this.commandRouter = new ServiceHandler(this, new ReadyListener(this));
        this.deviceScanner = new DeviceScanner(this);

        // init BLE scanner
        BleScanner.init(this);

        // Create the notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, this.getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);

            NotificationManager notificationService = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationService == null)
            {
                throw new RuntimeException("Can't get system notification service");
            }
            else
            {
                notificationService.createNotificationChannel(notificationChannel);
            }
        }

        // Register screen and exit receiver
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(EXIT_SERVICE_ACTION);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(this.screenReceiver, screenFilter);

        // Register receivers to check requirements
        RequirementsManager req = RequirementsManager.getInstance();
        // The Bluetooth and location receivers are registered only when BLE is ready now; shutdown
        // unregisters them under the same check.
        if (req.isBleReady())
        {
            this.registerReceiver(req.bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            this.registerReceiver(req.locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
        this.registerReceiver(req.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Register uncaught exception handler
        Thread.UncaughtExceptionHandler[] currentHandler = {Thread.getDefaultUncaughtExceptionHandler()};
        // The new default handler receives the previous one, so the earlier handler stays
        // reachable; shutdown puts it back.
        this.previousHandler = currentHandler;
        Thread.setDefaultUncaughtExceptionHandler(new ChainedExceptionHandler(this, currentHandler));

        // Queued messages are replayed here only if the three requirement flags are already true.
        this.started = true;
        if (this.isReady())
        {
            this.processQueuedMessages();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // shutdown is guarded by started, so it does nothing if the exit action already ran it.
        this.shutdown();
    }

    //==============================================================================================
    // Screen
    //==============================================================================================

    /* The screen has been turned off or on (not just locked/unlocked), or the service is asked to exit */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action != null)
            {
                switch (action)
                {
                    case Intent.ACTION_SCREEN_ON:
                        WindowManager w = (WindowManager) Service.this.getSystemService(Context.WINDOW_SERVICE);
                        if (w == null)
                        {
                            throw new RuntimeException("Can't get system notification service");
                        }
                        else
                        {
                            // Below API 20 the display state cannot be read, so any screen-on
                            // counts. Scanning resumes only if deviceScanner requires it.
                            Display disp = w.getDefaultDisplay();

                            // Doze states are not treated as screen on
                            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH || disp.getState() == Display.STATE_ON) && Service.this.deviceScanner.mustStayStarted())
                            {
                                BleScanner.getInstance().requestScan();
                            }
                        }
                        break;

                    case Intent.ACTION_SCREEN_OFF:
                        w = (WindowManager) Service.this.getSystemService(Context.WINDOW_SERVICE);
                        if (w == null)
                        {
                            throw new RuntimeException("Can't get system notification service");
                        }
                        else
                        {
                            Display disp = w.getDefaultDisplay();

                            // From API 20, stopping needs the display to be exactly off, so doze
                            // states keep scanning; below API 20 every screen-off stops it.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH || disp.getState() == Display.STATE_OFF)
                            {
                                BleScanner.getInstance().stopScan();
                            }
                        }
                        break;

                    case EXIT_SERVICE_ACTION:
                        String packageName = intent.getStringExtra(EXIT_SERVICE_PARAM);
                        // A null package name or one from another package is ignored.
                        if (packageName != null && packageName.equals(Service.this.getPackageName()))
                        {
                            Service.this.shutdown();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Runs once per started period. It clears started first and tells clients with
     * SERVICE_STOPPING before anything is unregistered. It then stops scanning, resets the
     * singletons, detaches the handlers by nulling their service fields, restores the previous
     * exception handler and stops the service.
     */
    public final void shutdown()
    {
        if (this.started)
        {
            this.started = false;

            // Signal everyone we're going away
            this.broadcast(SERVICE_STOPPING, Identifier.MAX, new Bundle());

            this.stopForeground(true);
            this.unregisterReceiver(this.screenReceiver);

            RequirementsManager requirements = RequirementsManager.getInstance();
            if (requirements.isBleReady())
            {
                this.unregisterReceiver(requirements.locationReceiver);
                this.unregisterReceiver(requirements.bluetoothReceiver);
            }
            this.unregisterReceiver(requirements.connectivityReceiver);

            this.deviceScanner.stop();

            AuthManager.getInstance();
            AuthManager.reset();
            this.commandRouter.service = null;

            OperationManager.getInstance().close();
            this.notifier.service = null;

            BleScanner.getInstance().shutdown();

            RequirementsManager.getInstance();
            RequirementsManager.reset();
            this.bridge.service = null;
            // After this the chained handler no longer receives uncaught exceptions.
            Thread.setDefaultUncaughtExceptionHandler(this.previousHandler[0]);

            // Enfin on tue le service
            this.stopService(new Intent(this, Service.class));
        }
    }

    //==============================================================================================
    // Messaging system
    //==============================================================================================

    // Handler of incoming messages from clients.
    static final class IncomingHandler extends Handler
    {
        private WeakReference<Service> serviceRef;

        IncomingHandler(Looper looper, WeakReference<Service> serviceRef)
        {
            super(looper);
            this.serviceRef = serviceRef;
        }
        @Override
        public final void handleMessage(Message msg)
        {
            // 1. Check that the message is from a known Client (or new one):
            boolean senderKnown = msg.what == REGISTER_CLIENT;

            if (!senderKnown)
            {
                for (Client c : this.serviceRef.get().clients)
                {
                    if (c.messenger.equals(msg.replyTo))
                    {
                        senderKnown = true;
                        break;
                    }
                }
            }

            // Messages from unknown senders are dropped and get no reply.
            if (!senderKnown)
            {
                String.format("Reject message %s from unknown sender%s", ResponseCodes.CodeNames.codeName(msg.what), msg.peekData() == null ? "" : ", data: " + Arrays.toString(msg.peekData().keySet().toArray(new String[0])) + ")");
            }
            else
            {
                // 2. A queue the message from a valid sender will
                // be dispatched (immediately or as soon as ready)
                final Message queuedMsg = Message.obtain();
                // The Looper recycles the incoming Message after handleMessage returns, so a copy
                // is queued or dispatched instead.
                queuedMsg.copyFrom(msg);

                if (!this.serviceRef.get().isReady())
                {
                    // Added at the tail and popped from the head, so queued messages are replayed
                    // in their arrival order.
                    this.serviceRef.get().pendingMessages.addLast(queuedMsg);
                }
                else
                {
                    this.serviceRef.get().dispatchMessage(queuedMsg);
                }
            }
        }
    }

    /**
     * Offers a message to each stage in turn until one reports it processed: the built-in client
     * codes, commandRouter, bridge (CONNECTIVITY_STATE only, while bridge.service is set), then
     * notifier. A message no stage takes is recycled at the end; the built-in cases recycle their
     * own.
     */
    private void dispatchMessage(Message msg)
    {
        // First handle internal messages to this receiver
        boolean processed = true;

        switch (msg.what)
        {
            case REGISTER_CLIENT:
                // 1. Add the Client to the list
                this.clients.add(new Client(msg.replyTo));

                // 2. Only for the first client, we start scanning
                if (this.clients.size() == 1)
                {
                    this.deviceScanner.setSuspended(true);
                    BleScanner.getInstance().requestScan();
                }

                // The reply carries code plus one and no data, for example 1011 for
                // REGISTER_CLIENT.
                this.acknowledge(msg);
                msg.recycle();
                break;

            case READY_TO_RECEIVE:
                // 1. Mark the Client as "ready"
                for (Client c : this.clients)
                {
                    // A ready client is one that broadcast sends to. READY_TO_RECEIVE gets no
                    // acknowledgement; the status and snapshot requests follow instead.
                    if (c.messenger.equals(msg.replyTo))
                    {
                        c.ready = true;
                        break;
                    }
                }

                this.commandRouter.requestStatus();
                this.notifier.sendSnapshot();
                msg.recycle();
                break;

            case UNREGISTER_CLIENT:
                for (Client c : this.clients)
                {
                    if (c.messenger.equals(msg.replyTo))
                    {
                        // The client is marked not ready before the acknowledgement; reply sends
                        // straight to replyTo without checking ready, so the acknowledgement still
                        // arrives.
                        c.ready = false;
                        break;
                    }
                }
                this.acknowledge(msg);
                this.removeClient(msg.replyTo);
                msg.recycle();

                break;

            default:
                processed = false;
                break;
        }

        // Then lets the other receiver Handler process the message
        if(!processed)
        {
            processed = this.commandRouter.handleMessage(msg);
        }
        if(!processed)
        {
            // A null bridge.service, as left by shutdown, skips this stage.
            if (this.bridge.service == null)
            {
                processed = false;
            }
            else
            {
                Serializable payload = null;
                Bundle data = msg.peekData();

                if (data != null)
                {
                    // The payload is read from the "data" key, the same key broadcastData and
                    // reply write.
                    payload = data.getSerializable("data");
                }

                switch (msg.what)
                {
                    case CONNECTIVITY_STATE:
                        if (payload == null)
                        {
                            // A CONNECTIVITY_STATE without a serializable "data" entry throws
                            // instead of being passed to the next stage.
                            throw new RuntimeException("Missing bundle data");
                        }

                        // The payload must be an ArrayList; any other Serializable fails the cast.
                        RequirementsManager.getInstance().updateStatus((ArrayList) payload);
                        msg.recycle();
                        processed = true;
                        break;

                    default:
                        processed = false;
                        break;
                }
            }
        }

        if (!processed)
        {
            processed = this.notifier.dispatchMessage(msg);
        }

        if (!processed)
        {
            msg.recycle();
        }
    }

    // Dispatch all events that have been recorded while pending
    public final void processQueuedMessages()
    {
        // Requests a scan first if deviceScanner must stay started, then pops from the head until
        // empty, so messages are dispatched in arrival order. isReady is not checked here.
        if (this.deviceScanner.mustStayStarted())
        {
            BleScanner.getInstance().requestScan();
        }

        new StringBuilder().append("Processing ").append(this.pendingMessages.size()).append(" queued messages");

        while (!this.pendingMessages.isEmpty())
        {
            this.dispatchMessage(this.pendingMessages.pop());
        }
    }

    // Sending messages
    private void broadcast(int responseCode, Identifier index, Bundle b)
    {
        // With no clients nothing is sent. Otherwise clients whose send throws RemoteException are
        // collected and removed after the loop, because removing inside the for-each would break
        // the iteration.
        if (this.clients.size() == 0)
        {
            new StringBuilder().append("No messenger to broadcast: ").append(ResponseCodes.CodeNames.codeName(responseCode));
        }
        else
        {
            // Always use new message
            Message msg = Message.obtain(null, responseCode, 0, 0);

            if (b == null)
            {
                b = new Bundle();
            }

            // The caller's bundle is changed in place by adding "id".
            b.putSerializable("id", index);
            msg.setData(b);

            ArrayList<Messenger> dead = new ArrayList<>();

            for (Client c : this.clients)
            {
                try
                {
                    if (c.ready)
                    {
                        // Each ready client gets its own copy of the template message; clients not
                        // yet ready are skipped without being removed.
                        c.messenger.send(Message.obtain(msg));
                    }
                    else
                    {
                        new StringBuilder().append("Client not ready to receive message ").append(ResponseCodes.CodeNames.codeName(responseCode));
                    }
                }
                catch (RemoteException e)
                {
                    dead.add(c.messenger);
                }
            }

            for (Messenger client : dead)
            {
                this.removeClient(client);
            }
        }
    }

    public final void broadcastData(int responseCode, Identifier index, Serializable payload)
    {
        // A null payload sends a message that carries only the "id" entry.
        Bundle b = null;

        if (payload != null)
        {
            b = new Bundle();
            b.putSerializable("data", payload);
        }

        this.broadcast(responseCode, index, b);
    }

    public final void broadcastBundle(int responseCode, Bundle bundle)
    {
        // Identifier.MAX is the id used wherever no specific index is given.
        this.broadcast(responseCode, Identifier.MAX, bundle);
    }

    public final void broadcastSerializable(int responseCode, Serializable data)
    {
        this.broadcastData(responseCode, Identifier.MAX, data);
    }

    /**
     * Replies with code msg.what + 1 and the request's arg1. For example, what 1030 with arg1 7 is
     * answered with 1031 and arg1 7. The id and data bundle is attached only when payload is
     * non-null, so acknowledge sends no bundle.
     */
    public final void reply(Message msg, Identifier index, Serializable payload)
    {
        if (msg.replyTo == null)
        {
            new StringBuilder().append("No messenger to reply: ").append(ResponseCodes.CodeNames.codeName(msg.what));
        }
        else
        {
            Message reply = Message.obtain(null, msg.what + 1, msg.arg1, 0);

            if (payload != null)
            {
                Bundle b = new Bundle();
                b.putSerializable("id", index);
                b.putSerializable("data", payload);
                reply.setData(b);
            }

            try
            {
                msg.replyTo.send(reply);
            }
            catch (RemoteException e)
            {
                // A dead replyTo is dropped from clients, which also re-evaluates scanning.
                this.removeClient(msg.replyTo);
            }
        }
    }

    public final void replyData(Message msg, Serializable data)
    {
        this.reply(msg, Identifier.MAX, data);
    }

    /**
     * Removes the first client with this messenger. Even when none matches, the suspension and
     * scan state are re-evaluated: the last removal unsuspends deviceScanner, and scanning stops
     * unless deviceScanner must stay started.
     */
    private void removeClient(Messenger client)
    {
        for (Iterator<Client> it = this.clients.iterator(); it.hasNext();)
        {
            Client c = it.next();

            if (c.messenger.equals(client))
            {
                it.remove();
                break;
            }
        }

        if (this.clients.isEmpty())
        {
            this.deviceScanner.setSuspended(false);
        }

        if (!this.deviceScanner.mustStayStarted())
        {
            BleScanner.getInstance().stopScan();
        }
    }

    /**
     * A sender that is not registered counts as not ready.
     */
    public final boolean isClientReady(Message msg)
    {
        for (Client c : this.clients)
        {
            if (c.messenger.equals(msg.replyTo))
            {
                return c.ready;
            }
        }

        return false;
    }

    public final void acknowledge(Message msg)
    {
        this.reply(msg, Identifier.MAX, null);
    }

    //==============================================================================================
    // Accessor
    //==============================================================================================
    public final boolean isReady()
    {
        // While any flag is false, accepted messages are queued rather than dispatched.
        return this.started && this.deviceReady && this.connectivityReady && this.locationReady;
    }

    /**
     * A registered client. Its messenger is compared with replyTo to identify it, and ready gates
     * broadcasts; it starts not ready until READY_TO_RECEIVE.
     */
    final class Client
    {
        Messenger messenger;
        boolean ready;
        Client(Messenger messenger)
        {
            this.messenger = messenger;
            this.ready = false;
        }
    }
}
