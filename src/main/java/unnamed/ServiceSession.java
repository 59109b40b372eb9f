/*
 * Binds an activity to a background service and exchanges Messenger messages with it. The
 * constructor installs an uncaught-exception wrapper, registers lifecycle callbacks and connects;
 * once bound, a 1010 request starts the connect sequence, whose three readiness flags lead to
 * state 2. Outgoing requests with a handler get a random nonzero key in arg1, stored in
 * pendingRequests, and ReplyHandler passes each reply in turn to the auth session, the permission
 * manager, the device store and its own switch. Pausing a running session sends 1030 and unbinds
 * on the reply; resuming reconnects, deferred while a stop is underway.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;
import android.util.SparseArray;

import fr.dralerix.welcomrcore.internal.service.Service;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Random;

/**
 * Session class that bridges between the app's activity and the service.
 */
public final class ServiceSession implements DeviceConnection {
	private Application application;
	// Service lifecycle changes
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onBindingDied(ComponentName componentName) {
			// Binding loss and disconnection both go through unbind, which resets to state 0 and
			// reports result 1, or 2 after a service shutdown request.
			unbind();
		}
		
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			serviceMessenger = new Messenger(iBinder);
			// Single-element arrays let the three listeners and ReadyChecker share mutable flags,
			// set by the listeners and read by the checker.
			final boolean auth[] = new boolean[]{ false }, resource[] = new boolean[]{ false },
				storage[] = new boolean[]{ false };
			final Callback allReady = new ReadyChecker(ServiceSession.this, auth, resource, storage);
			// The connect sequence runs only when the service replies to 1010; ConnectedAction
			// then arms the readiness listeners.
			sendRequest(1010, new ConnectedAction(
					ServiceSession.this, auth, allReady, resource, storage));
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			onBindingDied(componentName);
		}
	};
	
	// 0 idle, 1 starting, 2 running, 3 stopping, 4 shut down
	int state = 0;
	
	// Communication control
	private Messenger replyMessenger, serviceMessenger;
	
	/**
	 * Keyed by the random arg1 of each request; the UiDispatcher posts the reply handling, and an
	 * entry is removed when its reply arrives.
	 */
	private SparseArray<Pair<UiDispatcher, RequestHandler>> pendingRequests;
	private Random random;
	
	ServiceDeviceSession authSession;
	DeviceCallback callback;
	PermissionManager resources;
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		@Override
		public void onActivityStarted(Activity activity) {}
		@Override
		public void onActivityResumed(Activity activity) {
			// Only the activity that created the session triggers reconnects; connect itself does
			// nothing in states 1, 2 and 4.
			if (activity.equals(activityRef.get()))
				connect();
		}
		@Override
		public void onActivityStopped(Activity activity) {}
		@Override
		public void onActivityDestroyed(Activity activity) {}
		@Override
		public void onActivityPaused(Activity activity) {
			// Pausing stops a running session through runWhenReady; in any other state the no-op
			// callback just returns.
			if (activity.equals(activityRef.get()))
				runWhenReady(SilentCallback.INSTANCE);
		}
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	};
	
	/**
	 * shutdownRequested makes unbind report 2 rather than 1; resumePending makes unbind post a
	 * fresh connect when a resume arrived during stopping.
	 */
	private boolean shutdownRequested, resumePending;
	// Service data control
	StorageHandler devices;
	// Service lifecycle control
	WeakReference<Activity> activityRef;
	private Thread.UncaughtExceptionHandler[] previousHandler;
	
	private ServiceSession(Activity activity, DeviceCallback result) {
		callback = result;
		replyMessenger = new Messenger(new ReplyHandler(new WeakReference<>(this)));
		serviceMessenger = null;
		pendingRequests = new SparseArray<>();
		random = new Random();
		authSession = new ServiceDeviceSession(this);
		resources = new PermissionManager(this);
		devices = new StorageHandler(this);
		shutdownRequested = false;
		resumePending = false;

		// The previous default handler sits in a one-element array so the wrapper can clear it
		// after its single use, and shutdown can put it back.
		final Thread.UncaughtExceptionHandler[] handler = new Thread.UncaughtExceptionHandler[1];
		handler[0] = Thread.getDefaultUncaughtExceptionHandler();
		previousHandler = handler;
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionWrapper(this, handler));
		
		activityRef = new WeakReference<>(activity);
		application = activity.getApplication();
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
		// Connecting starts at construction: state goes from 0 to 1 and the service is started and
		// bound.
		connect();
	}
	
	/**
	 * Creates a new DeviceConnection instance
	 * @param activity	The calling activity
	 * @param callback	A callback to report given status
	 * @return A DeviceConnection instance
	 */
	public static DeviceConnection create(Activity activity, DeviceCallback callback) {
		return new ServiceSession(activity, callback);
	}
	
	@Override
	public void disconnect() {
		// A running session first sends 1030, and shutdown then runs after the reply and unbind;
		// in any other state it runs at once.
		runWhenReady(() -> shutdown());
	}
	
	/**
	 * Sends a message to the service.
	 * @param messageCode	The message code for response matching.
	 * @param handler		The handler for the response.
	 */
	public void sendRequest(int messageCode, RequestHandler handler) {
		// Identifier.MAX is the id for requests not tied to a device; with null data it is not
		// sent, since no bundle is built.
		sendMessage(messageCode, Identifier.MAX, null, handler);
	}
	
	/**
	 * Sends a message to the service.
	 * @param messageCode	The message code for response matching.
	 * @param identifier	The identifier sent along with the data
	 * @param data			The data to send.
	 * @param handler		The handler for the response.
	 */
	public void sendMessage(int messageCode, Identifier identifier, Serializable data, RequestHandler handler) {
		// Before binding and after unbind there is no messenger, so the message is dropped and its
		// handler never runs.
		if (serviceMessenger == null) {
			new StringBuilder("No messenger to send: ").append(ResponseCodes.CodeNames.codeName(messageCode));
			return;
		}
		Message message = Message.obtain(null, messageCode, 0, 0);
		// The id travels only together with data; a request without data carries neither key.
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("id", identifier);
			bundle.putSerializable("data", data);
			message.setData(bundle);
		}
		if (handler != null) {
			// Zero is skipped because messages without a handler keep arg1 at 0, so a reply keyed
			// 0 matches no handler.
			int random = 0;
			while (random == 0)
				random = this.random.nextInt();
			pendingRequests.put(random, Pair.create(new UiDispatcher(), handler));
			message.arg1 = random;
		}
		message.replyTo = replyMessenger;
		String.format("-->> %s%s, activity %s", ResponseCodes.CodeNames.codeName(messageCode),
			message.peekData() != null ?
				" " + Arrays.toString(message.peekData().keySet().toArray(new String[0])) : "",
			activityRef.get() != null ? activityRef.get().getClass().getSimpleName() + "@" +
				Integer.toHexString(activityRef.get().hashCode()) : "Unknown");
		try {
			serviceMessenger.send(message);
		} catch (RemoteException e) {
		}
	}
	
	/**
	 * Sends a message to the service.
	 * @param code		The message code to send.
	 * @param data		Data to send.
	 * @param handler	The handler for the response.
	 */
	public void sendWithData(int code, Serializable data, RequestHandler handler) {
		sendMessage(code, Identifier.MAX, data, handler);
	}
	
	final void runWhenReady(Callback onReady) {
		// Outside state 2 the callback runs immediately; when running, the state moves to 3 and
		// the callback waits for the 1030 reply, after unbind.
		if (state != 2) {
			onReady.onComplete();
		} else {
			state = 3;
			sendRequest(1030, new DisconnectAction(this, onReady));
		}
	}
	
	public final void sendNotification(Serializable data) {
		// There is no handler, so arg1 stays 0 and no reply is tracked.
		sendMessage(4010, Identifier.MAX, data, null);
	}
	
	@Override
	public boolean isConnected() {
		return state == 2;
	}
	
	@Override
	public PermissionRequirements getConfig() {
		return resources;
	}
	
	@Override
	public ServiceRegistry getRegistry() {
		return devices;
	}
	
	@Override
	public DeviceSession getSession() {
		return authSession;
	}
	
	/**
	 * Holds the session weakly, so a queued message does not keep it alive; each step dereferences
	 * it again.
	 */
	static final class ReplyHandler extends Handler {
		WeakReference<ServiceSession> owner;
		
		ReplyHandler(WeakReference<ServiceSession> owner) {
			this.owner = owner;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Works on a copy, which the handlers may recycle, while msg keeps the original arg1
			// and what for the cleanup below.
			Message message = Message.obtain(msg);
			Bundle data = msg.peekData();
			String.format("<<-- %s%s, activity %s", ResponseCodes.CodeNames.codeName(message.what),
					msg.peekData() != null ?
						" " + Arrays.toString(msg.peekData().keySet().toArray(new String[0])) : "",
					owner.get().activityRef.get() != null ? owner.get().activityRef.get().getClass().getSimpleName() + "@" +
							Integer.toHexString(owner.get().activityRef.get().hashCode()) : "Unknown");
			// Null when arg1 is 0 or unknown; the chain passes it on regardless.
			Pair<UiDispatcher, RequestHandler> pendingRequest = owner.get().pendingRequests.get(message.arg1);
			// Order matters: the first handler to claim the message stops the chain, running auth
			// session, then permissions, then device store, then local codes.
			boolean processed = owner.get().authSession.handleMessage(message, pendingRequest);
			if (!processed) {
				processed = owner.get().resources.handleNotification(message);
			}
			if (!processed) {
				processed = owner.get().devices.handleMessage(message, pendingRequest);
			}
			if (!processed) {
				switch (message.what) {
					case 2010:
						// A stop started by the service: shutdownRequested makes unbind report 2,
						// then shutdown clears everything and makes the state terminal.
						owner.get().shutdownRequested = true;
						owner.get().unbind();
						owner.get().shutdown();
						processed = true;
						break;
					case 7010:
						if (data == null) {
							throw new RuntimeException("Missing bundle");
						}
						// Codes 7010 to 7040 map to results 3 to 6, passing the service's bundle
						// on.
						owner.get().callback.onResult(3, data);
						message.recycle();
						processed = true;
						break;
					case 7020:
						if (data == null) {
							throw new RuntimeException("Missing bundle");
						}
						owner.get().callback.onResult(4, data);
						message.recycle();
						processed = true;
						break;
					case 7030:
						if (data == null) {
							throw new RuntimeException("Missing bundle");
						}
						owner.get().callback.onResult(5, data);
						message.recycle();
						processed = true;
						break;
					case 7040:
						if (data == null) {
							throw new RuntimeException("Missing bundle");
						}
						owner.get().callback.onResult(6, data);
						message.recycle();
						processed = true;
						break;
				}
			}
			if (!processed) {
				// Replies carry the request code plus one
				switch (message.what - 1) {
					case 1010:
						pendingRequest.first.post(ConnectReplyRunnable.wrap((unnamed.Callback) pendingRequest.second));
						processed = true;
						message.recycle();
						break;
					case 1030:
						pendingRequest.first.post(DisconnectReplyRunnable.wrap((unnamed.Callback) pendingRequest.second));
						processed = true;
						message.recycle();
						break;
				}
			}
			if (!processed) {
				message.recycle();
			}
			// Removed by the original arg1, so each key serves one reply.
			if (pendingRequest != null)
				owner.get().pendingRequests.remove(msg.arg1);
			// Odd codes are replies, as with 1011 and 1031; an unclaimed one with no matching
			// request is only logged.
			if (msg.what % 2 == 1 && !processed && pendingRequest == null)
				new StringBuilder("Response without handler not processed ").append(ResponseCodes.CodeNames.codeName(msg.what)).append(" ").append(msg);
		}
	}
	
	/******************************************************************************************/
	/* Service connect and disconnect handlers                                                */
	/******************************************************************************************/
	
	final void connect() {
		// Only an idle session starts the service; during stopping the request is remembered and
		// retried by unbind, while states 1, 2 and 4 ignore it.
		if (state == 0) {
			state = 1;
			Intent intent = new Intent(application, Service.class);
			intent.putExtra("mainActivityClassName", activityRef.get().getClass().getName());
			application.startService(intent);
			application.bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT);
		} else if (state == 3) {
			resumePending = true;
		}
	}
	
	final void unbind() {
		// Listeners and reported requirements are cleared while required permissions and stored
		// devices are kept; state returns to 0 so connect can start again.
		application.unbindService(serviceConnection);
		serviceMessenger = null;
		state = 0;
		Activity activity = activityRef.get();
		new StringBuilder("Interface disconnected for activity ").append(activity != null ? activity.getClass().getSimpleName() + "@" + Integer.toHexString(activity.hashCode()) : "Unknown");
		authSession.listeners.clear();
		resources.listeners.clear();
		resources.reportedRequirements.clear();
		devices.listeners.clear();
		callback.onResult(shutdownRequested ? 2 : 1, new Bundle());
		if (resumePending) {
			resumePending = false;
			// The reconnect is posted rather than called, so it runs after the current unbind
			// finishes.
			new Handler().post(this::connect);
		}
	}
	
	/**
	 * Terminal and idempotent: state 4 blocks every later connect. The default uncaught handler
	 * before this session's is restored.
	 */
	final void shutdown() {
		if (state != 4) {
			state = 4;
			resources.listeners.clear();
			resources.requiredPermissions.clear();
			resources.reportedRequirements.clear();
			resources.session = null;
			for (DeviceHandle handle : devices.devices.values()) {
				handle.listeners.clear();
			}
			devices.operations.clear();
			devices.devices.clear();
			devices.activeDevices.clear();
			// Replies still in flight for dropped requests find no handler.
			pendingRequests.clear();
			application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			Thread.setDefaultUncaughtExceptionHandler(previousHandler[0]);
		}
	}
}
