package unnamed;

/**
 * A callback interface that receives a value.
 */
public interface ValueListener<T> extends RequestHandler
{
	/**
	 * Callback to handle a value.
	 */
	void onValue(T value);
}
