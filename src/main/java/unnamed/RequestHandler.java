package unnamed;

/**
 * Marker of every callback that can be stored as the handler of a request.
 */
public interface RequestHandler
{
}
