package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public interface DeviceState
{
	interface StateObserver extends RequestHandler { void onStateChanged(DoorInfo doorInfo); }
	interface CommandCallback extends RequestHandler { void onResult(Coded result); }

	///////////////////////////////////////////////////////////////////////////

	String getAddress();
	String getLocation();
	String getDisplayName();

	int getSignal();

	/**
	 * Keys and active keys map opCodes to KeyEntry values.
	 */
	HashMap<Integer, KeyEntry> getKeys();
	HashMap<Integer, KeyEntry> getActiveKeys();

	int getState();

	void addObserver(StateObserver observer);
	void removeObserver(StateObserver observer);

	/**
	 * The result comes back through the callback, not as a return value.
	 */
	void runCommand(int code, CommandCallback callback);

	///////////////////////////////////////////////////////////////////////////

	public static final class DoorInfo implements Serializable
	{
		public String address;
		public int signal;
		public int state;

		public DoorInfo(String address, int state, int signal)
		{
			this.address = address;
			this.state = state;
			this.signal = signal;
		}
	}

	public static final class KeyEntry implements Serializable
	{
		public int opCode, proactiveMode, usageLimit;
		public long startTime, endTime;
		public String operationName;

		/**
		 * The argument order differs from the field order: operationName is second and usageLimit is last.
		 */
		public KeyEntry(int opCode, String operationName, int proactiveMode, long startTime, long endTime, int usageLimit)
		{
			this.opCode = opCode;
			this.operationName = operationName;
			this.proactiveMode = proactiveMode;
			this.startTime = startTime;
			this.endTime = endTime;
			this.usageLimit = usageLimit;
		}
	}
}
