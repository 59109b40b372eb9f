package unnamed;

/**
 * A callback interface that receives a value.
 */
public interface ValueListener<T> extends AuthPeer
{
	/**
	 * Callback to handle a value.
	 */
	void onValue(T value);
}
