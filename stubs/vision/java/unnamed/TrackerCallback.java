// Stand-in for Google Play services vision Tracker: follows one detected item across frames.
package unnamed;

/**
 * Abstract here and without Detections arguments; the real Tracker has empty default methods and
 * passes the detections to them.
 */
public abstract class TrackerCallback {

    /** A new item got its tracking id. */
    public abstract void onTrackingId(int id);

    /** The item is in the current frame. */
    public abstract void onUpdate(Object item);

    /** The item is not in the current frame. */
    public abstract void onMissing();

    /** The item is gone for good. */
    public abstract void onDone();
}
