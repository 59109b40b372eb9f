package unnamed;

/**
 * A callback interface that is notified with two values.
 */
public interface PairListener<T1, T2> extends RequestHandler
{
	/**
	 * Callback to handle a pair of values.
	 */
	void onValues(T1 x, T2 y);
}
