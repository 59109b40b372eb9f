package unnamed;

/**
 * Marker of the validators.
 */
public interface Checkable
{
}
