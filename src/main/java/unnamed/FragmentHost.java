/*
 * Gives fragments the DeviceConnection without tying them to the host activity's class.
 */
package unnamed;

/**
 * Implemented by the activity that hosts the app's fragments, which reach the service through it.
 */
public interface FragmentHost {
    DeviceConnection getConnection();
}
