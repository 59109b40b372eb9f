package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public interface DeviceState
{
	interface StateObserver extends AuthPeer { void onStateChanged(DoorInfo doorInfo); }
	interface LogCallback extends AuthPeer { void onLog(Coded result); }

	///////////////////////////////////////////////////////////////////////////

	String getName();
	String getLocation();
	String getSerial();

	int getFlags();

	/**
	 * Inputs and outputs map integer keys to LogEvent values.
	 */
	HashMap<Integer, LogEvent> getInputs();
	HashMap<Integer, LogEvent> getOutputs();

	int getVersion();

	void addObserver(StateObserver observer);
	void removeObserver(StateObserver observer);

	/**
	 * The log comes back through the callback, not as a return value.
	 */
	void requestLog(int code, LogCallback callback);

	///////////////////////////////////////////////////////////////////////////

	public static final class DoorInfo implements Serializable
	{
		public String name;
		public int status;
		public int doorId;

		public DoorInfo(String name, int id, int flags)
		{
			this.name = name;
			this.doorId = id;
			// The flags argument is stored as status.
			this.status = flags;
		}
	}

	public static final class LogEvent implements Serializable
	{
		public int type, code, level;
		public long startTime, endTime;
		public String message;

		/**
		 * The argument order differs from the field order: message is second and level is last.
		 */
		public LogEvent(int type, String message, int code, long startTime, long endTime, int level)
		{
			this.type = type;
			this.message = message;
			this.code = code;
			this.startTime = startTime;
			this.endTime = endTime;
			this.level = level;
		}
	}
}
