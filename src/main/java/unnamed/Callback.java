/*
 * Request handler with a single completion notification that takes no arguments.
 */
package unnamed;

public interface Callback extends RequestHandler
{
	void onComplete();
}
