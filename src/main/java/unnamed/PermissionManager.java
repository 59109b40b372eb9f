/*
 * Tracks the three Android permissions the session needs and the requirements reported by the
 * service. requestPermissions checks each status, asks the user for those still requestable with
 * request code 144, and runs the supplied callback either at once or when
 * onRequestPermissionsResult arrives. Service notifications with code 4020 merge reported
 * requirements by type and pass them to the registered listeners.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Handles all data related to required and active resources.
 */
public final class PermissionManager implements PermissionRequirements {
	/**
	 * Kept free of duplicates by equals; see addListener.
	 */
	ArrayList<RequirementsListener> listeners;
	
	ServiceSession session;
	
	/**
	 * Holds onReady while a permission dialog is open; it is cleared after it runs once.
	 */
	private Callback pendingCallback;
	/**
	 * requiredPermissions is keyed by local types 2 to 4; reportedRequirements holds what the
	 * service sent, keyed by each requirement's type.
	 */
	TreeMap<Integer, Requirement> requiredPermissions, reportedRequirements;
	
	PermissionManager(ServiceSession session) {
		this.session = session;
		pendingCallback = null;
		requiredPermissions = new TreeMap<>();
		requiredPermissions.put(2, new Requirement(2, 1, Manifest.permission.BLUETOOTH));
		requiredPermissions.put(3, new Requirement(3, 1, Manifest.permission.BLUETOOTH_ADMIN));
		requiredPermissions.put(4, new Requirement(4, 1, Manifest.permission.ACCESS_COARSE_LOCATION));
		reportedRequirements = new TreeMap<>();
		listeners = new ArrayList<>();
	}
	
	private void checkRequiredPermissions(Activity activity, boolean firstRun) {
		ValueListener checker = new PermissionCheckAction(activity, firstRun);
		// Each call sets the status on the map entry itself, so requestPermissions reads the
		// updated status afterwards.
		checker.onValue(requiredPermissions.get(2));
		checker.onValue(requiredPermissions.get(3));
		checker.onValue(requiredPermissions.get(4));
	}

	@Override
	public ArrayList<Requirement> getRequirements() {
		return new ArrayList<>(reportedRequirements.values());
	}
	
	@Override
	public void addListener(RequirementsListener listener) {
		for (RequirementsListener known : listeners) {
			if (known.equals(listener)) {
				return;
			}
		}
		listeners.add(listener);
		new StringBuilder("ResourceStateChangeListener added: ").append(listener.getClass().getSimpleName());
	}
	
	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 144: {
				// An empty result array, as in a cancelled request, skips the recheck but still
				// releases the pending callback.
				if (grantResults.length > 0) {
					checkRequiredPermissions(activity, false);
				}
				if (pendingCallback != null) {
					pendingCallback.onComplete();
					pendingCallback = null;
				}
			}
		}
	}
	
	final void requestPermissions(Activity activity, Callback onReady) {
		boolean firstRun = false;
		// The preferences file is named after the package; the firstRun flag turns false on the
		// very first call and stays so.
		SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		if (settings.getBoolean("firstRun", true)) {
			settings.edit().putBoolean("firstRun", false).apply();
			firstRun = true;
		}
		checkRequiredPermissions(activity, firstRun);
		ArrayList<String> permissions = new ArrayList<>();
		for (Requirement permissionRequest : requiredPermissions.values()) {
			// Only status 1 entries are asked for; granted (0) and blocked (2) ones are skipped,
			// so with nothing to ask onReady runs synchronously.
			if (permissionRequest.status == 1) {
				permissions.add(permissionRequest.permission);
			}
		}
		if (permissions.isEmpty()) {
			onReady.onComplete();
		} else {
			pendingCallback = onReady;
			ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 144);
		}
	}

	public boolean handleNotification(Message message) {
		boolean processed;
		Bundle data = message.peekData();
		Serializable dataObject = data != null ? data.getSerializable("data") : null;
		switch (message.what) {
			// Entries are merged into reportedRequirements by type. A notification overwrites
			// entries of the same type and never removes any.
			case 4020:
				if (dataObject == null) {
					throw new RuntimeException("Missing bundle data");
				}
				ArrayList<Requirement> requirements = (ArrayList<Requirement>) dataObject;
				new StringBuilder("notifyChanges: ").append(requirements);
				for (Requirement requirement : requirements) {
					reportedRequirements.put(requirement.type, requirement);
				}
				// Iterates a copy so a listener can remove itself during the callback, as the
				// resource readiness listener does.
				for (RequirementsListener listener : (ArrayList<RequirementsListener>) listeners.clone()) {
					listener.onRequirementsChanged(requirements);
				}
				// The message is the copy made by the session's reply handler, recycled here once
				// handled.
				message.recycle();
				processed = true;
				break;
			default:
				processed = false;
				break;
		}
		return processed;
	}
	
	@Override
	public void removeListener(RequirementsListener listener) {
		Iterator<RequirementsListener> listenerIterator = listeners.iterator();
		while (listenerIterator.hasNext()) {
			RequirementsListener next = listenerIterator.next();
			if (next.equals(listener)) {
				listenerIterator.remove();
				new StringBuilder("ResourceStateChangeListener removed: ").append(listener.getClass().getSimpleName());
				break;
			}
		}
	}
}
