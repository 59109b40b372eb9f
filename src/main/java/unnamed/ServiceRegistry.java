package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface ServiceRegistry
{
	void addStartListener(StartListener listener);
	
	void requestUpdate(StatusListener listener);
	
	void fetchOperation(AccessToken token, ResultListener listener);

	/**
	 * Operations come back in a LinkedHashMap, which keeps a defined iteration order. Devices in a
	 * HashMap have no such order.
	 */
	LinkedHashMap<String, ? extends Reservation> getOperations();

	HashMap<String, ? extends DeviceState> getDevices();

	void removeStartListener(StartListener listener);

	interface StartListener extends RequestHandler
	{
		void onStarted();
	}

	interface StatusListener extends RequestHandler
	{
		void onStatus(int status);
	}

	interface ResultListener extends RequestHandler
	{
		void onResult(int status);
	}
}
