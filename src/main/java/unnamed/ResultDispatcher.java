package unnamed;

import android.util.Pair;

import java.io.Serializable;

/**
 * pair.second must be a CommandCallback and payload a Coded, otherwise run throws ClassCastException.
 */
final class ResultDispatcher implements Runnable {
	private final Pair pair;
	private final Serializable payload;
	
	ResultDispatcher(Pair pair, Serializable payload) {
		this.pair = pair;
		this.payload = payload;
	}
	
	@Override
	public void run() {
		((DeviceState.CommandCallback) pair.second).onResult((Coded) payload);
	}
}
