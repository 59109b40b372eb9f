/*
 * Defines a serializable connection to a device that exposes its session, permission configuration
 * and service registry, and can be disconnected.
 */
package unnamed;

import android.os.Bundle;

import java.io.Serializable;

public interface DeviceConnection extends Serializable
{
	DeviceSession getSession();

	void disconnect();
	boolean isConnected();
	PermissionRequirements getConfig();
	ServiceRegistry getRegistry();

	interface DeviceCallback extends RequestHandler { void onResult(int resultCode, Bundle data); }
}
