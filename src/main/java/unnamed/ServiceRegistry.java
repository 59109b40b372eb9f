package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface ServiceRegistry
{
	void addStartListener(StartListener listener);
	
	void addStatusListener(StatusListener listener);
	
	void connect(AccessToken token, ErrorListener listener);

	/**
	 * Services come back in a LinkedHashMap, which keeps a defined iteration order. Providers in a
	 * HashMap have no such order.
	 */
	LinkedHashMap<String, ? extends Reservation> getServices();

	HashMap<String, ? extends DeviceState> getProviders();

	void removeStartListener(StartListener listener);

	interface StartListener extends AuthPeer
	{
		void onStarted();
	}

	interface StatusListener extends AuthPeer
	{
		void onStatus(int status);
	}

	interface ErrorListener extends AuthPeer
	{
		void onError(int status);
	}
}
